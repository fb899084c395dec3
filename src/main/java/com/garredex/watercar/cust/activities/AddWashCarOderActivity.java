/*
 * Collects a car-wash order and posts it to the server. Each resume reads the logged-in user from
 * the application memory cache, the selected car from the application, and any ticket the user
 * picked to use now from the shared Constants.info. Showing a car starts a silent query that sets
 * buyId and enables or disables the order button. Pressing that button runs WashOrder's checks and
 * posts the order with the region and coordinates from the starting intent. On success the cached
 * user's ticket count drops by one and the screen closes.
 */
package com.garredex.watercar.cust.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garredex.util.FileUtil;
import cn.garredex.util.LogUtil;
import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.cust.R;
import com.garredex.watercar.cust.globe.Constants;
import com.garredex.watercar.cust.globe.MyApplication;
import com.garredex.watercar.cust.net.MyFinalHttp;
import com.garredex.watercar.cust.net.NetAccessAddress;
import com.garredex.watercar.cust.util.ServerJson;
import com.garredex.watercar.cust.views.TitleBarView;
import com.garredex.watercar.cust.vo.Car;
import com.garredex.watercar.cust.vo.IsEnoughTicket;
import com.garredex.watercar.cust.vo.User;
import com.garredex.watercar.cust.vo.WashTicketInfo;
import com.garredex.watercar.cust.wxapi.WashCarActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.math.BigDecimal;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 添加洗车订单页
 */
public class AddWashCarOderActivity extends SecondBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Request code for CarGridActivity; onActivityResult matches it to read back the picked car.
     */
    private static final int SELECT_CAR = 701; // 请求码

    private MyApplication mApplication;
    /**
     * Logged-in user from the "user" memory-cache entry; its id and remaining ticket count gate
     * ordering, and its remaining count is lowered after a successful order.
     */
    private User mUser;
    /**
     * Car the order is for; setCarImage also stores it in the application, and onResume reads it
     * back from there.
     */
    private Car mCar;

    /**添加选取的车辆*/
    private ImageView mBtnAddCar;
    /**选取的车牌号*/
    private TextView mTextViCarNum;
    /**下单按钮*/
    private TextView mBtnCouponBuy;
    /**停车位置*/
    private EditText mEditViLoaction;
    /**备注*/
    private EditText mEditViMemo;
    /**请求上门时间*/
    private TextView mTextViUpTime;

    /**简单清洁车内*/
    private CheckBox mCheckSimple;
    /**不干扰车内*/
    private CheckBox mCheckIntervene;
    /**不干扰车内备注*/
    private TextView mTextViInterveneMemo;
    /**简单清洁车内备注*/
    private TextView mTextViSimpleWashMemo;

    private Button buy_ticket_now;
    /**
     * Ticket description built from the ticket query, e.g. a big car with a gifted ticket gives
     * 洗车券(大车,赠送).
     */
    private String pay_reminder;

    /**
     * Ticket id sent as buyId with the order. "0" means no ticket chosen; onResume replaces it
     * with Constants.info's id, and the ticket query replaces it only while it is still "0".
     */
    private String buyId = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wash_order);

        // Keeps the soft keyboard closed on entry even though the location field is editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mApplication = (MyApplication) getApplication();

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a missing cached user is sent to login each time the screen
        // returns.
        loaduser();

        // Reads back the car last stored by setCarImage, so a car chosen earlier is shown again
        // when this screen resumes.
        mCar = mApplication.getExtraDataCar();

        // Constants.info is a shared static holding a ticket chosen for immediate use;
        // executeResult clears it after a successful order so the same ticket id is not sent
        // again.
        WashTicketInfo info = Constants.info;
        if(info!=null){
            buyId = Constants.info.getId()+"";
            System.out.println("立即使用的洗车券的id-------"+buyId);
        }

        // A non-null car here also starts the ticket query for that car.
        setCarImage(mCar);
    }

    /**
     * A missing cache entry shows the login prompt, opens LoginActivity and closes this screen; an
     * entry of another type only shows a message and leaves mUser as it was.
     */
    private void loaduser(){
        Object obj = mApplication.getMemCache("user");
        if (obj == null) {
            showMsg(getResources().getString(R.string.login_again));
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            if (obj instanceof User) {
                mUser = (User) obj;
            } else {
                showMsg("获取用户对象类型出错");
            }
        }
    }

    private void initView() {
        mBtnAddCar = (ImageView) findViewById(R.id.btn_add_car);
        mTextViCarNum = (TextView) findViewById(R.id.tv_car_num);
        mBtnCouponBuy = (TextView) findViewById(R.id.btn_coupon_buy);
        mEditViLoaction = (EditText) findViewById(R.id.et_car_location);
        mEditViMemo = (EditText) findViewById(R.id.et_memo);
        mTextViUpTime = (TextView) findViewById(R.id.car_up_time);
        mCheckSimple = (CheckBox) findViewById(R.id.ck_simple);
        mCheckIntervene = (CheckBox) findViewById(R.id.ck_intervene);
        mTextViInterveneMemo = (TextView) findViewById(R.id.tv_unintervene_memo);
        mTextViSimpleWashMemo = (TextView) findViewById(R.id.tv_simple_memo);

        buy_ticket_now = (Button)findViewById(R.id.buy_ticket_now);
        buy_ticket_now.setOnClickListener(this);

        /**要显示的停车位置*/
        mEditViLoaction.setText(getIntent().getStringExtra("car_wash_place"));
        /**要显示的上门时间*/
        mTextViUpTime.setText(getIntent().getStringExtra("car_wash_time"));
        // Both clicks and check changes are routed back to this activity's onClick and
        // onCheckedChanged.
        mBtnCouponBuy.setOnClickListener(this);
        mBtnAddCar.setOnClickListener(this);
        mCheckSimple.setOnCheckedChangeListener(this);
        mCheckIntervene.setOnCheckedChangeListener(this);
    }

    /**
     * 从服务器端获取数据（flag 为 0 时下单，为 1 时查询洗车券）
     *
     * @param flag
     * @param params
     */
    private void getDataFromServer(final int flag, AjaxParams params) {
        // When newInstance returns null, no request is made and no message is shown.
        FinalHttp finalHttp = MyFinalHttp.newInstance(this);
        String url = null;
        // flag 0 posts the order; flag 1 asks whether a ticket covers the selected car.
        if(flag==0){
            url = NetAccessAddress.getAddWashOrderUri();
        }else if(flag==1){
            url = NetAccessAddress.getIsEnoughTicket();
        }
        if (finalHttp != null) {
            finalHttp.post(url, params, new AjaxCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Only the order request shows a blocking dialog; the ticket query runs
                    // without one each time a car is shown.
                    if(flag==0){
                        mProgressDailog = ProgressDialog.show(AddWashCarOderActivity.this,
                                "提示", "发送数据中，请稍等...");
                    }
                }

                @Override
                public void onSuccess(String t) {
                    if (mProgressDailog != null) {
                        mProgressDailog.dismiss();
                    }
                    // The raw body is passed on; executeResult parses it according to flag.
                    executeResult(flag, t);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    if (mProgressDailog != null) {
                        mProgressDailog.dismiss();
                    }
                    LogUtil.e(AddWashCarOderActivity.this, "errorNo:" + errorNo + ",strMsg:"
                            + strMsg);
                    // The library's error text is shown to the user as it is.
                    showMsg(strMsg);
                }
            });
        }
    }

    private void showMsg(String msg) {
        ToastUtil.showToast(this, msg);
    }

    /**
     * 对服务器返回的数据进行解析
     * @param result
     */
    private void executeResult(int flag,String result) {
        // ServerJson.parseJson decides success; a null result shows the order-failure message for
        // both flags.
        Object obj = ServerJson.parseJson(this, result, String.class);
        if (obj == null) {
            showMsg("下单失败，请稍后重试");
        } else {
            if (obj instanceof String&&flag==0) {
                String ret = (String)obj;
                if (ret != null) {
                    // Clearing the shared ticket means the next order screen starts with no
                    // preselected ticket.
                    Constants.info = null;
                    showMsg("下单成功！");
                    // Updates only the cached count, not from the server: 3 becomes 2, and at 0
                    // WashOrder refuses further orders.
                    mUser.setRemains(mUser.getRemains()-1);
                    mApplication.setMemCache("user", mUser);
                    finish();
                }
            }else if(flag==1){
                Gson gson= new Gson();
                // The ticket answer is parsed by Gson from the raw body, not from the ServerJson
                // result.
                IsEnoughTicket info= gson.fromJson(result, IsEnoughTicket.class);
                if(info!=null){
                    int id = info.getBuyId();
                    // No ticket from the server and none chosen by the user disables ordering and
                    // keeps buyId at "0". Example: buyId "0" and server id 57 gives buyId "57"
                    // with the button enabled; a chosen ticket "12" with server id 0 keeps "12"
                    // and also enables it.
                    if(id == 0&&"0".equals(buyId)){
                        buyId = info.getBuyId()+"";
                        mBtnCouponBuy.setClickable(false);
                        mBtnCouponBuy.setText("洗车券不足!");
                    }else{
                        // A ticket that is already chosen is kept. The server id only replaces the
                        // "0" default. The order button is enabled again, as a car picked earlier
                        // may have had no ticket.
                        if("0".equals(buyId)){
                            buyId = info.getBuyId()+"";
                        }
                        mBtnCouponBuy.setClickable(true);
                        mBtnCouponBuy.setText("立即下单");
                    }
                    boolean isbigcar = info.isBigCar();
                    boolean isfirstwash = info.isFreeTaste();
                    // Built in two steps, size then gift or purchase: a small car with a bought
                    // ticket gives 洗车券(小车,购买).
                    if(isbigcar){
                        pay_reminder = "洗车券(大车";
                    }else{
                        pay_reminder = "洗车券(小车";
                    }
                    if(isfirstwash){
                        pay_reminder = pay_reminder+",赠送)";
                    }else{
                        pay_reminder = pay_reminder+",购买)";
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_coupon_buy: // 下单
                WashOrder();
                break;
            case R.id.buy_ticket_now:
                Intent intent2 = new Intent();
                intent2.setClass(AddWashCarOderActivity.this, WashCarActivity.class);
                intent2.putExtra("tag", 2);
                startActivity(intent2);
                break;
            case R.id.btn_add_car: // 添加车辆
                Intent intent = new Intent(this, CarGridActivity.class);
                // The chosen car comes back through onActivityResult under SELECT_CAR.
                startActivityForResult(intent, SELECT_CAR);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        // A cancelled pick leaves the current car unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_CAR:
                    // The car arrives as the Serializable extra "car". Android delivers this
                    // result before onResume, which then reads the same car back from the
                    // application.
                    mCar = (Car) mIntent.getSerializableExtra("car");
                    setCarImage(mCar);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Works on the field mCar, not on its argument, so callers set mCar before calling; a null
     * mCar leaves the view unchanged and sends no query.
     */
    private void setCarImage(Car car){
        if (mCar != null) {
            mApplication.setExtraDataCar(mCar);

            // Every shown car triggers a fresh ticket query, which resets the order button and,
            // while it is still "0", buyId.
            getDataFromServer(1, getEnoughTicket());

            String imagePath = mCar.getCarPhoto();
            // An empty photo path falls through to the add-car picture below.
            if (!StringUtils.isEmpty(imagePath)) {

                File file = new File(imagePath);
                // An existing path is a local file decoded here; any other path is handed to
                // ImageLoader as a URI.
                if (file.exists()) {
                    // Decodes to the ImageView's current width and height; a file that yields no
                    // bitmap shows image_empty.
                    Bitmap bmp = FileUtil.getBitmapFromSD(file, 1, mBtnAddCar.getWidth(),
                            mBtnAddCar.getHeight());
                    if (bmp != null) {
                        mBtnAddCar.setImageBitmap(bmp);
                    } else {
                        mBtnAddCar.setImageResource(R.drawable.image_empty);
                    }
                    mTextViCarNum.setText(mCar.getCarPlate());
                } else {

                    // A remote photo shows image_loading while it loads and ic_add_car for an
                    // empty URI or a failure. It is cached in memory and on disk. RGB_565 uses two
                    // bytes per pixel instead of the four of ARGB_8888.
                    ImageLoader.getInstance().displayImage(imagePath, mBtnAddCar,
                            new DisplayImageOptions.Builder()
                                    .showImageOnLoading(R.drawable.image_loading)
                                    .showImageForEmptyUri(R.drawable.ic_add_car)
                                    .showImageOnFail(R.drawable.ic_add_car).cacheInMemory(true)
                                    .cacheOnDisk(true).considerExifParams(true)
                                    .bitmapConfig(Bitmap.Config.RGB_565).build(),
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                                            FailReason failReason) {
                                    // For remote photos the plate is set only when loading ends,
                                    // whether it failed or completed.
                                    mTextViCarNum.setText(mCar.getCarPlate());
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {
                                    mTextViCarNum.setText(mCar.getCarPlate());
                                }
                            }, new ImageLoadingProgressListener() {
                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current,
                                                             int total) {
                                }
                            });
                }
            } else {
                // A car with no photo shows the add-car picture and its plate, not the previous
                // car's.
                mBtnAddCar.setImageResource(R.drawable.ic_add_car);
                mTextViCarNum.setText(mCar.getCarPlate());
            }
        }
    }

    /**
     * 洗车下单：
     * 1、用户没有洗车券；
     * 2、停车位置为空；
     * 3、用户id为空；
     * 4、没有车辆信息；
     * 5、发送参数下单。
     */
    private void WashOrder() {
        // The checks run in this order and the first failing one only shows its message; the order
        // is posted only when all pass. The count comes from the cached user, so after one order
        // from a count of 1 the next attempt stops here.
        if (mUser.getRemains() <= 0) {
            showMsg(getResources().getString(R.string.without_coupon));
        } else if (StringUtils.isEmpty(mEditViLoaction.getText().toString().trim())) {
            showMsg("停车位置不能为空！");
        } else if (StringUtils.isEmpty(mUser.getId())) {
            // A user with an empty id is sent to login the same way as in loaduser.
            showMsg(getResources().getString(R.string.login_again));
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else if (mCar == null) {
            showMsg("请添加车辆信息！");
        } else {
            getDataFromServer(0, getServerParams());
        }
    }

    /**
     * Ticket-query parameters; setCarImage calls this only after checking that mCar is non-null.
     */
    private AjaxParams getEnoughTicket(){
        AjaxParams params = new AjaxParams();
        params.put("userId", mUser.getId());
        params.put("carId", mCar.getId());
        return params;
    }

    /**
     * 下单
     *
     * @return
     */
    private AjaxParams getServerParams() {
        AjaxParams params = new AjaxParams();
        // serviceAreaId comes from the car_region extra of the starting intent.
        params.put("serviceAreaId", getIntent().getStringExtra("car_region"));
        params.put("userId", mUser.getId());
        params.put("carId", mCar.getId());
        params.put("address", mEditViLoaction.getText().toString().trim());
        // The two boxes map in opposite senses: checking 简单清洁 sends cleaninside 1, while checking
        // 不干扰 sends disturb 0.
        params.put("cleaninside", mCheckSimple.isChecked() ? "1" : "0");
        params.put("disturb", mCheckIntervene.isChecked() ? "0" : "1");
        params.put("note", mEditViMemo.getText().toString().trim());
        // Coordinates are sent as degrees times 10^6, so latitude 31.5 becomes 31500000; a missing
        // extra defaults to 0 and sends "0".
        BigDecimal store_lat = new BigDecimal(getIntent().getDoubleExtra("latitude", 0) * Math.pow(10, 6));
        BigDecimal store_lng = new BigDecimal(getIntent().getDoubleExtra("longitude", 0) * Math.pow(10, 6));
        params.put("latitude", String.valueOf(store_lat));
        params.put("longitude", String.valueOf(store_lng));
        // "0" unless a chosen ticket or the ticket query has set it.
        params.put("buyId", buyId);
        return params;
    }

    @Override
    protected String getPageTitle() {
        return "洗车订单";
    }

    @Override
    protected Drawable getTitlebarRightImage() {
        return null;
    }

    @Override
    public void onTitlebarLeftListener(TitleBarView tbv) {
        // The back arrow closes the screen without placing an order.
        finish();
    }

    @Override
    public void onTitlebarRightListener(TitleBarView tbv) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The simple-clean hint shows while its box is checked; the no-disturb hint shows while
        // its box is unchecked, the reverse sense.
        switch (buttonView.getId()) {
            case R.id.ck_simple:
                if(isChecked){
                    mTextViSimpleWashMemo.setText(getResources().getString(R.string.car_simple_wash_memo));
                }else{
                    mTextViSimpleWashMemo.setText("");
                }

                break;
            case R.id.ck_intervene:
                if(isChecked){
                    mTextViInterveneMemo.setText("");
                }else{
                    mTextViInterveneMemo.setText(getResources().getString(R.string.car_unintervene_memo));
                }
                break;
            default:
                break;
        }
    }

}
