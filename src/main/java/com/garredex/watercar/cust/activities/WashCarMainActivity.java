/*
 * Hosts a three-tab screen built on a FragmentTabAdapter over a RadioGroup, and lets the user
 * redeem a wash-ticket code from the title bar. onCreate fills the fragment list and builds the
 * adapter with the starting tab taken from the shared Constants.index. onStart reads that index
 * again, switches the adapter, marks the matching radio child, then resets Constants.index to 0.
 * The coupons fragment calls back through toUseTicketListener to jump to the first tab. Redemption
 * runs from dialog input to a POST request to a JSON reply shown as a toast, and its progress
 * dialog lives in a field that the request callbacks share.
 */
package com.garredex.watercar.cust.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.cust.R;
import com.garredex.watercar.cust.adapter.FragmentTabAdapter;
import com.garredex.watercar.cust.framents.CouponsFragment;
import com.garredex.watercar.cust.framents.WashCarFragment;
import com.garredex.watercar.cust.framents.WashOrdersFragment;
import com.garredex.watercar.cust.globe.Constants;
import com.garredex.watercar.cust.globe.GlobalParams;
import com.garredex.watercar.cust.globe.MyApplication;
import com.garredex.watercar.cust.listener.UseTicketListener;
import com.garredex.watercar.cust.net.MyFinalHttp;
import com.garredex.watercar.cust.net.NetAccessAddress;
import com.garredex.watercar.cust.views.TitleBarView;
import com.garredex.watercar.cust.views.WashCarTicket;
import com.garredex.watercar.cust.vo.ResponseInfo;
import com.garredex.watercar.cust.vo.User;
import com.garredex.watercar.cust.vo.WashTicketInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class WashCarMainActivity extends BaseActivity implements FragmentTabAdapter.OnTabChangedListener, UseTicketListener{
	private SDKReceiver mReceiver;
	private RadioGroup mNavigation;
	private FragmentTabAdapter tabAdapter;
	/**
	 * The order of insertion fixes the tab positions: 0 is WashCarFragment, 1 is
	 * WashOrdersFragment and 2 is CouponsFragment. The indexes used in onStart and
	 * toUseTicketListener depend on this order.
	 */
	private List<Fragment> mNaviContents = new ArrayList<Fragment>();
	private MyApplication mApplication;
	private User mUser;
	private ProgressDialog dialog;
	private int switchIndex;
	private WashTicketInfo washticket;
	private Intent intent;
	private int _longitude;
	private int _latitude;
	/**
	 * Copy of Constants.index as read in onCreate and onStart; recreate marks the child at this
	 * position again.
	 */
	private int index;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wash_main);
		CouponsFragment couponsFragment = new CouponsFragment();
		// Registering this activity as the listener routes a coupon choice back to
		// toUseTicketListener.
		couponsFragment.setUseticketListener(this);
		mNaviContents.add(new WashCarFragment());
		mNaviContents.add(new WashOrdersFragment());
	    mNaviContents.add(couponsFragment);
		// The group must be found before setSelected runs, because the adapter is constructed with
		// mNavigation.
		mNavigation = (RadioGroup) findViewById(R.id.tabs_wash_car);
		IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        // Paired with unregisterReceiver in onDestroy, so each creation adds exactly one
        // registration.
        registerReceiver(mReceiver, iFilter);
        intent = getIntent();
        index = Constants.index;
        washticket = (WashTicketInfo) intent.getSerializableExtra("washticket");
        // Missing extras default to 0.
        _longitude = intent.getIntExtra("_longitude", 0);
        _latitude = intent.getIntExtra("_latitude",0);
        // Creates tabAdapter. onStart uses it without a null check, so this call has to happen in
        // onCreate.
        setSelected(index);
        // Assigned only here; loadData reads it, and loadData is reached only from a dialog click
        // after creation.
        mApplication = (MyApplication) getApplication();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mNavigation.clearCheck();
		index = Constants.index;
		tabAdapter.setSelected(index);
		// Each case repeats the same steps for its tab: set the adapter selection, simulate a
		// check of that tab's radio id, fire the tab-change callback, then clear the group's check
		// and mark the child as selected. The result is a child that looks chosen without being
		// checked. An index outside 0 to 2 matches no case.
		switch (index) {
		case 0:
			tabAdapter.setSelected(0);
			tabAdapter.onCheckedChanged(mNavigation, R.id.tab_rb_a);
			tabAdapter.getOnTagChangedListener().OnTagCheckedChanged(mNavigation, 0, 0);
			mNavigation.clearCheck();
			mNavigation.getChildAt(0).setSelected(true);
			break;
		case 1:
			tabAdapter.setSelected(1);
			tabAdapter.onCheckedChanged(mNavigation, R.id.tab_rb_b);
			tabAdapter.getOnTagChangedListener().OnTagCheckedChanged(mNavigation, 1, 1);
			mNavigation.clearCheck();
			mNavigation.getChildAt(1).setSelected(true);
			break;

		case 2:
			tabAdapter.setSelected(2);
			tabAdapter.onCheckedChanged(mNavigation, R.id.tab_rb_c);
			tabAdapter.getOnTagChangedListener().OnTagCheckedChanged(mNavigation, 2, 2);
			mNavigation.clearCheck();
			mNavigation.getChildAt(2).setSelected(true);
			break;
		}
		// Fires the callback once more for the same index. OnTagCheckedChanged clears the group
		// and marks the child again, repeating the closing steps of the case.
		tabAdapter.getOnTagChangedListener().OnTagCheckedChanged(mNavigation, index, index);
		mNavigation.getChildAt(index).setSelected(true);
		// A later onStart with no new value falls back to the first tab, so any caller that wants
		// another tab must set Constants.index before this activity starts.
		Constants.index = 0;
	}

	/**
	 * Builds a new adapter on every call, with index as its initial tab, and registers this
	 * activity again as its tag-change listener.
	 */
	public void setSelected(int index){
		tabAdapter = new FragmentTabAdapter(this, mNaviContents,
                R.id.tab_content, mNavigation, index);
        tabAdapter.setOnTagChangedListener(this);
	}
	
	public void setSelectLocation(int index){
		// Changes only the child's selected state; the shown fragment stays the same.
		mNavigation.getChildAt(index).setSelected(true);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean handled;  
        // Back opens MainActivity instead of finishing this activity. Returning true keeps the
        // default back handling from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	mNavigation.clearCheck();
            Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
            handled = true;  
        } else {
            handled = super.onKeyDown(keyCode, event);
        }  
        return handled;  
    }

	@Override
	protected void onResume() {
		super.onResume();
		// titlebar comes from BaseActivity and may still be null here.
		if(titlebar != null){
			titlebar.setTitlebarLeftViewVisible(View.VISIBLE);
		}
	}
	
	@Override
	public void recreate() {
		super.recreate();
		mNavigation.getChildAt(index).setSelected(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	//展示广播的接收SDK验证是否成功
	public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions registered in onCreate reach this receiver; any other action
            // shows no toast.
            String s = intent.getAction();
            if (s.equals("permission check error")) {
            	ToastUtil.showToast(context, "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
			} else if (s.equals("network error")){
				ToastUtil.showToast(context, "网络出错");
			}
        }
    }

	@Override
	protected String getPageTitle() {
		return "诚诚洗车";
	}
	
	@Override
	protected String getTopLeftText() {
		return null;
	}

	@Override
	protected void setTitlebarRightViewVisible() {
		super.setTitlebarRightViewVisible();
	}

	@Override
	protected Drawable getTitlebarRightImage(){
		// Icon for the right title-bar button, which opens the redeem dialog through
		// onTitlebarRightListener.
		return getResources().getDrawable(R.drawable.top_exchange_style);
	}
	
	@Override
	public void onTitlebarLeftListener(TitleBarView view) {
		// Same path as the back key: clear the check, then start MainActivity.
		mNavigation.clearCheck();
        Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onTitlebarRightListener(TitleBarView view) {
		exchangeWashTicket();
	}
	
	/**
	 * Reads the user stored under "user" in the application memory cache. If nothing is cached, it
	 * sends the user to LoginActivity and finishes this activity. If the object is of the wrong
	 * type, it shows a toast. In both cases it returns whatever mUser already held, which is null
	 * if no user was ever loaded.
	 */
	private User loadData(){
		Object object = mApplication.getMemCache("user");
		if (object==null){
			Toast.makeText(this, getResources().getString(R.string.login_again), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			if (object instanceof User){
				mUser = (User) object;
			} else {
				Toast.makeText(this, "获取用户对象类型出错", Toast.LENGTH_SHORT).show();
			}
		}
		return mUser;
	}
	
	private void exchangeWashTicket(){
		final View layout = LayoutInflater.from(this).inflate(R.layout.exchange_washticket_item, null);
		final EditText note = (EditText) layout.findViewById(R.id.note);
		Button sure = (Button) layout.findViewById(R.id.sure);
		Button cancel = (Button) layout.findViewById(R.id.cancel);
		final Dialog dialog = new Dialog(this, R.style.selectorDialog);
		dialog.setContentView(layout);
		dialog.setTitle(null);
		dialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// For example, on a 1920 by 1080 display the dialog is 576 pixels high (1920 × 0.3) and
		// 702 pixels wide (1080 × 0.65).
		p.height = (int) (d.getHeight() * 0.3); // 高度设置为屏幕的0.3
		p.width = (int) (d.getWidth() * 0.65); // 宽度设置为屏幕的0.65,根据实际情况调整
		dialogWindow.setAttributes(p);
		dialog.show();
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String exchangeNum = note.getText().toString().trim();
				AjaxParams params = new AjaxParams();
				// loadData runs twice here, once for the emptiness check and once for the value.
				// An empty id is sent as "1".
				params.put("userId", StringUtils.isEmpty(loadData().getId()) ? "1" : loadData().getId());
				params.put("code", exchangeNum);
				getDataFromServer(params);
				// The dialog closes right after the request is queued; the outcome reaches the
				// user only through the toasts in the getDataFromServer callbacks.
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	private void getDataFromServer(AjaxParams params){
		FinalHttp http = MyFinalHttp.newInstance(this);
		// When MyFinalHttp returns null, nothing is sent and the user gets no feedback.
		if(http != null)
		{
			http.post(NetAccessAddress.getExchangeWashTicket(), GlobalParams.getHeaders(), params, "application/x-www-form-urlencoded", new AjaxCallBack<String>(){
				@Override
				public void onStart() {
					super.onStart();
					// Assigns the activity's dialog field, not the local Dialog in
					// exchangeWashTicket; onSuccess and onFailure dismiss this field.
					dialog = ProgressDialog.show(WashCarMainActivity.this, null, "兑换中...");
				}

				@Override
				public void onSuccess(String t) {
					if(dialog != null)
					{
						dialog.dismiss();
					}
					resolveJson(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if(dialog != null)
					{
						dialog.dismiss();
					}
					Toast.makeText(WashCarMainActivity.this, "服务器连接错误!"+errorNo+strMsg, Toast.LENGTH_SHORT).show();
				}
				
			});
		}
	}
	
	private void resolveJson(String json) {
		Gson gson = new Gson();
		// Gson returns null for an empty body, which leads to no toast at all.
		ResponseInfo info = gson.fromJson(json, ResponseInfo.class);
		if (info != null) {
			if ("success".equals(info.getResponse())) {
				Toast.makeText(this, "兑换洗车券成功!", Toast.LENGTH_SHORT).show();
			} else {
				// Any response other than "success" shows the server's error message.
				Toast.makeText(this, info.getError().getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public String getLocation() {
		return "兰州";
	}

	@Override
	public void OnTagCheckedChanged(RadioGroup radioGroup, int checkedId,
			int index) {
		// The adapter invokes this as its registered listener on each tab change. checkedId is
		// ignored; only index picks the adapter's tab and the child to mark.
		mNavigation.clearCheck();
		tabAdapter.setSelected(index);
		mNavigation.getChildAt(index).setSelected(true);
		
	}

	@Override
	public void toUseTicketListener(WashCarTicket ticket) {
		if(ticket!=null){
			// The ticket's date is stored in the shared Constants.info; a null ticket leaves the
			// old value in place but still switches tabs.
			Constants.info = ticket.getDate();
		}
		// Repeats the first-tab steps from case 0 of onStart.
		tabAdapter.setSelected(0);
		tabAdapter.onCheckedChanged(mNavigation, R.id.tab_rb_a);
		tabAdapter.getOnTagChangedListener().OnTagCheckedChanged(mNavigation, 0, 0);
		mNavigation.clearCheck();
		mNavigation.getChildAt(0).setSelected(true);
	}
	
}
