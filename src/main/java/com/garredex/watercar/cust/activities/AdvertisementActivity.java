/*
 * Shows the entries of one advertisement as a list. onCreate finds the ListView, then requests the
 * entries by GET with the advertise_id extra, covering the request with a progress dialog. On
 * success the reply is parsed into a list of AdvertisementInfo, which an AdvertisementAdapter
 * binds to the ListView; failures and unusable replies only show a toast. The page title comes
 * from the advertise_title extra.
 */
package com.garredex.watercar.cust.activities;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.garredex.util.LogUtil;
import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.cust.R;
import com.garredex.watercar.cust.adapter.AdvertisementAdapter;
import com.garredex.watercar.cust.net.MyFinalHttp;
import com.garredex.watercar.cust.net.NetAccessAddress;
import com.garredex.watercar.cust.util.ServerJson;
import com.garredex.watercar.cust.views.TitleBarView;
import com.garredex.watercar.cust.vo.AdvertisementInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 广告Activity，用于显示商家等详细信息
 */

public class AdvertisementActivity extends SecondBaseActivity {

    private List<AdvertisementInfo> mlist;
    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        initView();

        // Runs after initView because the reply is bound to mListView.
        getDataFromServer(getServerParams());
    }

    private AjaxParams getServerParams() {
        AjaxParams params = new AjaxParams();
        params.put("advertiseId", getIntent().getStringExtra("advertise_id"));
        return params;
    }

    /**
     * 从服务器端获取数据
     * 
     * @param params
     */
    private void getDataFromServer(AjaxParams params) {
        // When newInstance returns null, no request is made and the list stays empty.
        FinalHttp finalHttp = MyFinalHttp.newInstance(this);
        if (finalHttp != null) {
            finalHttp.get(NetAccessAddress.getAdvertisementInfoUri(), params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            mProgressDailog = ProgressDialog.show(AdvertisementActivity.this,
                                    "提示", "下载数据中，请稍等...");
                        }

                        @Override
                        public void onSuccess(String t) {
                            if (mProgressDailog != null) {
                                mProgressDailog.dismiss();
                            }
                            executeResult(t);
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            if (mProgressDailog != null) {
                                mProgressDailog.dismiss();
                            }
                            LogUtil.e(AdvertisementActivity.this, "errorNo:" + errorNo + ",strMsg:"
                                    + strMsg);
                            showMsg(strMsg);
                        }
                    });
        }
    }

    /**
     * 对服务器返回的数据进行解析
     * 
     * @param result
     */
    @SuppressWarnings("unchecked")
    private void executeResult(String result) {
        // The TypeToken carries the element type so the parser can build a
        // List<AdvertisementInfo>; a null result means the reply could not be used.
        Object obj = ServerJson.parseJson(this, result, new TypeToken<List<AdvertisementInfo>>() {
        });
        if (obj == null) {
            showMsg(getResources().getString(R.string.error_server));
        } else {
            // A result that is not a list is ignored without any message.
            if (obj instanceof List<?>) {
                mlist = (List<AdvertisementInfo>) obj;
                setDataToView();
            }
        }
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.listview_advertisement);
    }

    private void setDataToView() {
        mListView.setAdapter(new AdvertisementAdapter(this, mlist));
    }

    /**
     * Required because BaseActivity implements View.OnClickListener; this screen handles no
     * clicks.
     */
    @Override
    public void onClick(View v) {

    }

    private void showMsg(String msg) {
        ToastUtil.showToast(this, msg);
    }

    @Override
    protected String getPageTitle() {
        String addvertiseTitle = getIntent().getStringExtra("advertise_title");

        if (!StringUtils.isEmpty(addvertiseTitle)) {
            // Titles longer than six characters are cut, so 汽车美容服务中心 shows as 汽车美容服务; a null or
            // empty title falls back to 服务导向.
            if (addvertiseTitle.length() > 6) {
                addvertiseTitle = addvertiseTitle.substring(0, 6);
            }
            return addvertiseTitle;
        } else {
            return "服务导向";
        }
    }

    @Override
    protected Drawable getTitlebarRightImage() {
        return null;
    }

    @Override
    public void onTitlebarRightListener(TitleBarView tbv) {

    }

}
