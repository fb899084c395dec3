/*
 * Shows the signed-in user's car wash tickets in a pull-to-refresh list and lets them buy,
 * exchange or use tickets. Each onStart and each pull-to-refresh posts the user id to the
 * ticket-list address. resolveJson parses the reply with Gson, switches between the empty text and
 * the list, and posts message 0 to myhandler, which builds a new adapter over tickets. The title
 * bar's right action opens a dialog that posts an exchange code, and the reply is shown as a
 * toast. The user id is read from the application memory cache under "user" on each request.
 */
package com.garredex.watercar.cust.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.cust.R;
import com.garredex.watercar.cust.adapter.WashCarTicketListAdapter;
import com.garredex.watercar.cust.globe.Constants;
import com.garredex.watercar.cust.globe.GlobalParams;
import com.garredex.watercar.cust.globe.MyApplication;
import com.garredex.watercar.cust.listener.UseTicketListener;
import com.garredex.watercar.cust.net.MyFinalHttp;
import com.garredex.watercar.cust.net.NetAccessAddress;
import com.garredex.watercar.cust.views.TitleBarView;
import com.garredex.watercar.cust.views.WashCarTicket;
import com.garredex.watercar.cust.views.xlistview.XListView;
import com.garredex.watercar.cust.views.xlistview.XListView.IXListViewListener;
import com.garredex.watercar.cust.vo.ResponseInfo;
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

/**
 * 洗车卷
 */
public class WashTicketActivity extends SecondBaseActivity implements
		OnItemClickListener, IXListViewListener, OnClickListener,
		UseTicketListener {
	/**
	 * Pull-to-refresh is on and load-more is off, so onRefresh is the only list gesture that
	 * reaches the server.
	 */
	private XListView wash_car_ticket_listview;
	/**
	 * Replaced whole by resolveJson on each reply, never changed in place, so every reply needs a
	 * new adapter.
	 */
	private List<WashTicketInfo> tickets = new ArrayList<WashTicketInfo>();
	private WashCarTicketListAdapter adapter;
	private TextView buy_wash_car_ticket;
	/**
	 * Starts as an empty User so loadData can return a non-null object even when the cache has no
	 * user.
	 */
	private User mUser;
	private MyApplication mApplication;

	private TextView empt_text;
	/**
	 * Holds the last parsed list reply. It is null when the reply could not be parsed.
	 */
	private WashTicketListInfo info;
	/**
	 * Progress dialog for the exchange request only. The list request uses mProgressDailog
	 * instead.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_washticket);

		wash_car_ticket_listview = (XListView) findViewById(R.id.wash_car_ticket_listview);
		buy_wash_car_ticket = (TextView) findViewById(R.id.buy_wash_car_ticket);
		empt_text = (TextView) findViewById(R.id.empt_text);
		buy_wash_car_ticket.setOnClickListener(this);
		wash_car_ticket_listview.setPullRefreshEnable(true);
		wash_car_ticket_listview.setPullLoadEnable(false);
		wash_car_ticket_listview.setXListViewListener(this);
		wash_car_ticket_listview.setOnItemClickListener(this);

		// Placeholder user that stays in use until loadData finds a User in the cache.
		mUser = new User();
		mApplication = (MyApplication) getApplication();
	}

	// 获取洗车券参数
	private void getWashTicketListInfoParam() {
		AjaxParams params = new AjaxParams();
		// An empty id, as from the placeholder user, is sent as "1". loadData runs twice here, so
		// a missing cache entry shows the login toast and starts LoginActivity twice.
		params.put(
				"userId",
				StringUtils.isEmpty(loadData().getId()) ? "1" : loadData()
						.getId());
		getDataFromServer(params);
	}

	/**
	 * Returns the cached User when there is one. With no cache entry it sends the user to login
	 * and finishes this screen. With an entry of the wrong type it only shows a toast. In both
	 * cases it returns the previous mUser.
	 */
	private User loadData() {
		Object obj = mApplication.getMemCache("user");
		if (obj == null) {
			Toast.makeText(this, getResources().getString(R.string.login_again),
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			if (obj instanceof User) {
				mUser = (User) obj;
			} else {
				Toast.makeText(this, "获取用户对象类型出错", Toast.LENGTH_SHORT).show();
			}
		}
		return mUser;
	}

	/**
	 * 从服务器获取洗车券信息
	 * 
	 */
	private void getDataFromServer(AjaxParams params) {
		FinalHttp http = MyFinalHttp.newInstance(this);
		// When no client is returned, no request is sent and the list keeps its current contents.
		if (http != null) {
			http.post(NetAccessAddress.getWashTicketList(),
					GlobalParams.getHeaders(), params,
					"application/x-www-form-urlencoded", new AjaxCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							mProgressDailog = ProgressDialog
									.show(WashTicketActivity.this, null,
											"努力获取数据中....");
						}

						@Override
						public void onSuccess(String json) {
							if (mProgressDailog != null)
								mProgressDailog.dismiss();
							// Ends the refresh header animation before the reply is parsed, so a
							// parse result never leaves the header spinning.
							onLoad();
							resolveJson(json);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							onLoad();
							if (mProgressDailog != null)
								mProgressDailog.dismiss();
							// On a failed request the screen looks the same as an empty list, with
							// the error number and message added in the toast.
							empt_text.setVisibility(View.VISIBLE);
							wash_car_ticket_listview.setVisibility(View.GONE);
							Toast.makeText(WashTicketActivity.this,
									"数据为空" + errorNo + strMsg,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * 解析json
	 * 
	 * @param json
	 */
	private void resolveJson(String json) {
		Gson gson = new Gson();
		try {
			// A malformed reply throws JsonSyntaxException, which is turned into null so the
			// screen falls to the empty state instead of crashing.
			info = gson.fromJson(json, WashTicketListInfo.class);
		} catch (JsonSyntaxException e) {
			info = null;
		}
		// This replaces the list object the current adapter holds, so the adapter must be rebuilt
		// to show it. An empty or unreadable reply, or one without the list, shows no tickets.
		tickets = info == null || info.getBuys() == null ? new ArrayList<WashTicketInfo>() : info.getBuys();
		if (tickets.size() == 0) {
			empt_text.setVisibility(View.VISIBLE);
			wash_car_ticket_listview.setVisibility(View.GONE);
		} else {
			empt_text.setVisibility(View.GONE);
			wash_car_ticket_listview.setVisibility(View.VISIBLE);
		}
		// The adapter is rebuilt through the handler, which runs on this activity's main looper,
		// rather than being swapped here directly.
		myhandler.sendEmptyMessage(0);
	}

	Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A new adapter is needed each time because tickets now points to a different
				// list. The activity is registered so that a ticket's use action comes back to
				// toUseTicketListener.
				adapter = new WashCarTicketListAdapter(WashTicketActivity.this,
						tickets);
				adapter.setUseTicketListener(WashTicketActivity.this);
				wash_car_ticket_listview.setAdapter(adapter);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Only redirects to login and shows a toast. It does not stop the caller, so onStart still
	 * goes on to request the list.
	 */
	public void isLogin() {
		MyApplication myApplication = (MyApplication) getApplicationContext();
		boolean islogin = myApplication.isLogin();
		if (!islogin) {
			Intent intent = new Intent();
			intent.setClass(WashTicketActivity.this, LoginActivity.class);
			startActivity(intent);
			ToastUtil.showToast(this, "您还没有登录!");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		isLogin();
		// Running here rather than in onCreate reloads the list each time the screen becomes
		// visible, for example on return from buying or using a ticket.
		getWashTicketListInfoParam();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断是否返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(WashTicketActivity.this, MainActivity.class);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	protected void setTitlebarRightViewVisible() {
		super.setTitlebarRightViewVisible();
	}

	@Override
	protected Drawable getTitlebarRightImage() {
		return getResources().getDrawable(R.drawable.top_exchange_style);
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		getWashTicketListInfoParam();
	}

	@Override
	public void onTitlebarLeftListener(TitleBarView view) {
		super.onTitlebarLeftListener(view);
		Intent intent = new Intent();
		intent.setClass(WashTicketActivity.this, MainActivity.class);
		startActivity(intent);
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Shared by success and failure so the pull header always resets and shows "刚刚" as the refresh
	 * time.
	 */
	private void onLoad() {
		wash_car_ticket_listview.stopRefresh();
		wash_car_ticket_listview.stopLoadMore();
		wash_car_ticket_listview.setRefreshTime("刚刚");
	}

	@Override
	protected String getPageTitle() {
		return "洗车券";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy_wash_car_ticket:
			Intent intent = new Intent();
			intent.setClass(WashTicketActivity.this, WashCarActivity.class);
			// Tag 0 is the only extra passed, and WashCarActivity reads it to choose its mode.
			intent.putExtra("tag", 0);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTitlebarRightListener(TitleBarView view) {
		exchangeWashTicket();
	}

	/**
	 * 使用洗车券
	 */
	@Override
	public void toUseTicketListener(WashCarTicket ticket) {
		if (ticket != null) {
			// The ticket data is handed over through the static Constants.info, not through intent
			// extras. A null ticket leaves the previous value in place.
			Constants.info = ticket.getDate();
		}
		Intent intent = new Intent();
		intent.setClass(WashTicketActivity.this, WashCarMainActivity.class);
		// Resets the shared index to 0 before WashCarMainActivity starts and reads it.
		Constants.index = 0;
		startActivity(intent);
	}

	/**
	 * 兑换洗车券
	 */
	private void exchangeWashTicket() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.exchange_washticket_item, null);
		final EditText note = (EditText) view.findViewById(R.id.note);
		Button sure = (Button) view.findViewById(R.id.sure);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		// The local dialog hides the field of the same name, so the exchange progress dialog and
		// this input dialog never interfere.
		final Dialog dialog = new Dialog(this, R.style.selectorDialog);
		dialog.setContentView(view);
		dialog.setTitle(null);
		dialog.setCanceledOnTouchOutside(false);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		lp = dialogWindow.getAttributes();
		// The size is a fraction of the display. On a 1080×1920 screen this gives 576 px high and
		// 702 px wide.
		lp.height = (int) (d.getHeight() * 0.3);
		lp.width = (int) (d.getWidth() * 0.65);
		dialogWindow.setAttributes(lp);
		dialog.show();

		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed code is sent even when empty, and the server's reply decides the
				// outcome.
				String exchangeNum = note.getText().toString().trim();
				AjaxParams params = new AjaxParams();
				params.put("userId",
						StringUtils.isEmpty(loadData().getId()) ? "1"
								: loadData().getId());
				params.put("code", exchangeNum);
				getExchangeWahTicketFromServer(params);
				// Closes the input dialog right after the request is queued. The result arrives
				// later as a toast and does not refresh the list.
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 兑换洗车券
	 * 
	 * @param params
	 */
	private void getExchangeWahTicketFromServer(AjaxParams params) {
		FinalHttp http = MyFinalHttp.newInstance(this);
		if (http != null) {
			http.post(NetAccessAddress.getExchangeWashTicket(),
					GlobalParams.getHeaders(), params,
					"application/x-www-form-urlencoded", new AjaxCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							// Stores the progress dialog in the field so that onSuccess and
							// onFailure can dismiss it.
							dialog = ProgressDialog.show(
									WashTicketActivity.this, null, "兑换中...");
						}

						@Override
						public void onSuccess(String json) {
							if (dialog != null)
								dialog.dismiss();
							resolveResponseJson(json);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							if (dialog != null)
								dialog.dismiss();
							Toast.makeText(WashTicketActivity.this,
									"服务器连接错误!" + errorNo + strMsg,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * 兑换洗车券结果信息
	 * 
	 * @param json
	 */
	private void resolveResponseJson(String json) {
		Gson gson = new Gson();
		ResponseInfo info = gson.fromJson(json, ResponseInfo.class);
		if (info != null) {
			// Only the exact string "success" counts as a success. Any other response shows the
			// server's error message.
			if ("success".equals(info.getResponse())) {
				Toast.makeText(WashTicketActivity.this, "兑换洗车券成功!",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(WashTicketActivity.this, info.getError().getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
