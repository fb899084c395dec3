/*
 * Shows the signed-in user's wash-car coupons in a pull-to-refresh list, posting the user id to
 * the server each time the fragment starts or the list is pulled. A reply is parsed with Gson, the
 * ticket list is replaced, and either the list or an empty-state text is shown. The adapter is
 * then rebuilt through a Handler message. The buy button opens the wash-car purchase screen.
 */
package com.garredex.watercar.cust.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.cust.R;
import com.garredex.watercar.cust.activities.LoginActivity;
import com.garredex.watercar.cust.adapter.WashCarTicketListAdapter;
import com.garredex.watercar.cust.globe.GlobalParams;
import com.garredex.watercar.cust.globe.MyApplication;
import com.garredex.watercar.cust.listener.UseTicketListener;
import com.garredex.watercar.cust.net.MyFinalHttp;
import com.garredex.watercar.cust.net.NetAccessAddress;
import com.garredex.watercar.cust.views.xlistview.XListView;
import com.garredex.watercar.cust.vo.User;
import com.garredex.watercar.cust.vo.WashTicketInfo;
import com.garredex.watercar.cust.vo.WashTicketListInfo;
import com.garredex.watercar.cust.wxapi.WashCarActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CouponsFragment extends Fragment implements AdapterView.OnItemClickListener
,XListView.IXListViewListener,View.OnClickListener {

	private Activity activity;
	private MyApplication mApplication;
	private ProgressDialog mProgressDailog;
	private User mUser;
	private XListView wash_car_ticket_listview;
	/**
	 * Last parsed server reply; null when the reply was not valid JSON for WashTicketListInfo.
	 */
	private WashTicketListInfo info;
	/**
	 * The list handed to each new adapter; it is reassigned on every reply rather than mutated.
	 */
	private List<WashTicketInfo> tickets = new ArrayList<WashTicketInfo>();
	private WashCarTicketListAdapter adapter;
	private TextView buy_wash_car_ticket,empt_text;
	/**
	 * Read at adapter-rebuild time, so a listener set after a load takes effect only on the next
	 * load.
	 */
	private UseTicketListener listener;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public void setUseticketListener(UseTicketListener l){
		this.listener = l;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 绑定Fragment内容布局
		View v = inflater.inflate(R.layout.fragment_wash_coupons, container, false);
		wash_car_ticket_listview = (XListView) v.findViewById(R.id.wash_car_ticket_listview);
		buy_wash_car_ticket = (TextView) v.findViewById(R.id.buy_wash_car_ticket);
		empt_text = (TextView) v.findViewById(R.id.empt_text);
		buy_wash_car_ticket.setOnClickListener(this);
		wash_car_ticket_listview.setPullRefreshEnable(true);
		wash_car_ticket_listview.setPullLoadEnable(false);
		wash_car_ticket_listview.setXListViewListener(this);
		wash_car_ticket_listview.setOnItemClickListener(this);
		mUser = new User();
		// loadData needs mApplication, so a fetch is only valid after this point; onStart follows
		// onCreateView, which keeps that order.
		mApplication = (MyApplication) activity.getApplication();
		return v;
	}
	/**
	 * 获取用户的优惠券参数
	 */
	private void getWashTicketListInfoParam(){
		AjaxParams params = new AjaxParams();
		//userId
		params.put("userId", StringUtils.isEmpty(loadData().getId())?"1":loadData().getId());
		getDataFromServer(params);
	}
	/**
	 * Returns the cached user when the in-memory cache holds a User. Otherwise it returns mUser
	 * unchanged, which is the blank User from onCreateView or the last good one.
	 */
	private User loadData() {
		Object obj = mApplication.getMemCache("user");
		if (obj == null) {
			Toast.makeText(activity,
					getResources().getString(R.string.login_again),
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			// Finishes the host activity, so the user leaves this screen after being sent to log
			// in.
			getActivity().finish();
		} else if (obj instanceof User) {
			mUser = (User) obj;
		} else {
			Toast.makeText(activity, "获取用户对象类型出错", Toast.LENGTH_SHORT).show();
		}
		return mUser;
	}
	/**
	 * 访问网络获取洗车券列表
	 * @param params
	 */
	private void getDataFromServer(AjaxParams params){

		// When no client is returned, nothing is sent and no dialog or refresh stop happens.
		FinalHttp http = MyFinalHttp.newInstance(activity);
		if(http!=null){
			http.post(NetAccessAddress.getWashTicketList(),GlobalParams.getHeaders(),params,"application/x-www-form-urlencoded",
					new AjaxCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					// The last two arguments make the dialog indeterminate and cancelable by the
					// back key.
					mProgressDailog = ProgressDialog.show(activity, null,
							"努力获取数据中....", true, true);
				}
				@Override
				public void onSuccess(String json) {
					if (mProgressDailog != null)
						mProgressDailog.dismiss();
					// Stopping the refresh header on both success and failure keeps a
					// pull-to-refresh from spinning forever.
					onLoad();
					resolveJson(json);
				}
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					onLoad();
					if (mProgressDailog != null)
						mProgressDailog.dismiss();
					// A failed request is shown the same way as an empty list.
					empt_text.setVisibility(android.view.View.VISIBLE);
					wash_car_ticket_listview.setVisibility(android.view.View.GONE);
					Toast.makeText(activity, "数据为空"+errorNo+strMsg,
							Toast.LENGTH_SHORT).show();
				};
			});
		}
	}
	/**
	 * 解析json
	 * @param json
	 */
	private void resolveJson(String json){
		Gson gson = new Gson();
		try {
			info = gson.fromJson(json,
					WashTicketListInfo.class);
		} catch (JsonSyntaxException e) {
			info = null;
		}
		// The list is replaced, not appended, so each load shows only the latest server list. An
		// empty or unreadable reply, or one without the list, shows no tickets.
		tickets = info == null || info.getBuys() == null ? new ArrayList<WashTicketInfo>() : info.getBuys();
		if(tickets.size()==0){
			empt_text.setVisibility(android.view.View.VISIBLE);
			wash_car_ticket_listview.setVisibility(android.view.View.GONE);
		}else{
			empt_text.setVisibility(android.view.View.GONE);
			wash_car_ticket_listview.setVisibility(android.view.View.VISIBLE);
			
		}
		// The adapter is rebuilt in handleMessage instead of inline. What happens on message 0 is
		// a fresh adapter on the current tickets, not a data-changed notice.
		myhandler.sendEmptyMessage(0);
	}

	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter = new WashCarTicketListAdapter(activity,tickets);
				adapter.setUseTicketListener(listener);
				wash_car_ticket_listview.setAdapter(adapter);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 是否登录
	 */
	public void isLogin(){
		// Only sends the user to login with a toast. It does not stop the fetch that onStart
		// starts right after.
		MyApplication myApplication = (MyApplication) activity.getApplicationContext();
		boolean islogin = myApplication.isLogin();
		if(!islogin){
			Intent intent=new Intent();  
			intent.setClass(activity, LoginActivity.class);  
			activity.startActivity(intent);
			ToastUtil.showToast(activity, "您还没有登录!");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen always reloads the list.
		isLogin();
		getWashTicketListInfoParam();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
		//下拉刷新操作  
		getWashTicketListInfoParam();
	}
	
	private void onLoad() {   
		wash_car_ticket_listview.stopRefresh();   
		wash_car_ticket_listview.stopLoadMore();   
		wash_car_ticket_listview.setRefreshTime("刚刚");   
	} 

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.buy_wash_car_ticket:
			//去购买优惠券
			Intent intent = new Intent();
			intent.setClass(activity, WashCarActivity.class);
			// Extra tag 1 is passed to WashCarActivity as given.
			intent.putExtra("tag", 1);
			startActivity(intent);
			break;
		}
		
	}
}
