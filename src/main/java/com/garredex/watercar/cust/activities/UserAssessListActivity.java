/*
 * Shows a pageable list of service reviews for the logged-in user, each with three star ratings,
 * text, time, phone and a love or dislike icon. onCreate builds the pull-to-refresh list and
 * requests page 1. onRefresh and onLoadMore set the shared isLoadMore flag and then call loadData,
 * which reads the user from the application's memory cache and sends userId, pageSize and
 * pageNumber to the server. The callback dismisses the progress dialog, stops the list's pull
 * indicators and hands the JSON to executeLoadDataResult, which replaces or extends mData and
 * notifies the adapter.
 */
package com.garredex.watercar.cust.activities;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garredex.util.DateUtil;
import cn.garredex.util.LogUtil;
import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.cust.R;
import com.garredex.watercar.cust.globe.AppConstant;
import com.garredex.watercar.cust.globe.MyApplication;
import com.garredex.watercar.cust.net.MyFinalHttp;
import com.garredex.watercar.cust.net.NetAccessAddress;
import com.garredex.watercar.cust.views.TitleBarView;
import com.garredex.watercar.cust.views.xlistview.XListView;
import com.garredex.watercar.cust.vo.User;
import com.garredex.watercar.cust.vo.UserAccess;
import com.garredex.watercar.cust.vo.UserAccessList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Acts as the list's pull listener, so onRefresh and onLoadMore drive paging; the inner adapter
 * reads the activity's mData directly.
 */
public class UserAssessListActivity extends SecondBaseActivity implements
		XListView.IXListViewListener {

	private User mUser;

	private UserAccessList mDataList;

	private XListView listView;

	private listViewAdapter adapter;

	/**
	 * Rows backing the adapter. A refresh clears it and a load-more appends to it.
	 */
	private List<UserAccess> mData = new ArrayList<UserAccess>();

	/**
	 * Formatted time of the latest request, stamped in loadData just before the parameters are
	 * built.
	 */
	private String mLoadDataTime;

	private TextView moreTextView;

	private int mCurPage = 0;

	private LinearLayout loadProgressBar;

	private static final int LOAD_NEW_DATA = 0;

	private static final int LOAD_MORE_DATA = 1;

	private boolean isLoadDataEnd;

	/**
	 * Sent as the pageSize parameter. executeLoadDataResult compares page sizes against a literal
	 * 10, so changing this value alone does not move that check.
	 */
	private int pageSize = 10;
	/**
	 * Last page loaded. onLoadMore asks for pageNumber + 1 and onSuccess then increments it, e.g.
	 * 1, request page 2, becomes 2. After a failed load-more it stays unchanged, so the next pull
	 * asks for the same page again.
	 */
	private int pageNumber = 1;

	/**
	 * Set by onRefresh or onLoadMore before each request and read when the response arrives, both
	 * to advance pageNumber and to choose between replacing and appending rows.
	 */
	private boolean isLoadMore = false;

	private ProgressDialog dialog;

	private MyApplication mApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_access);
		initView();

		loadData(1);

	}

	private void initView() {
		mApplication = (MyApplication) this.getApplication();
		listView = (XListView) findViewById(R.id.list_assess);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new listViewAdapter();
		listView.setAdapter(adapter);

	}

	/**
	 * Called from both callbacks, so the pull-down and pull-up indicators stop whether the request
	 * succeeded or failed.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Returns the cached User or null. A missing entry shows an offline toast and a wrong type
	 * shows an error; in both cases loadData then also shows the log-in-again message.
	 */
	private User loaduser() {

		User user = null;
		Object object = mApplication.getMemCache("user");
		if (object == null) {
			Toast.makeText(UserAssessListActivity.this,
					"您已经处于离线状态,请重新登录...", Toast.LENGTH_SHORT).show();

		} else if (object instanceof User) {
			mUser = (User) object;
			user = mUser;
		} else {
			showMsg("获取用户对象类型出错");

		}
		return user;
	}

	private void loadData(int pageNumber) {

		User user = loaduser();
		String userId = user == null ? null : user.getId();
		// Without a user and a non-empty id no request is sent, so none of the request callbacks
		// run.
		if (user != null && !StringUtils.isEmpty(userId)) {
			mLoadDataTime = DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
			AjaxParams params = new AjaxParams();
			params.put("userId", userId);
			params.put("pageSize", pageSize + "");
			params.put("pageNumber", pageNumber + "");
			getDataFromServer(params);
		} else {
			showMsg(this.getResources().getString(R.string.login_again));
		}

	}

	private void showMsg(String strMsg) {
		ToastUtil.showToast(this, strMsg);
	}

	/**
	 * 获取列表中第一条发送时间不为空的记录的时间
	 */
	private String getLastUserAccessTime() {
		if (mData != null) {
			// If the first row's time is empty and the second's is set, the second's is returned.
			// With no rows, or only empty times, the current time is formatted in the same pattern
			// as mLoadDataTime.
			for (UserAccess item : mData) {
				// 若该条内容的发送时间不为空，则返回该时间
				if (!StringUtils.isEmpty(item.getCommentTime())) {
					return item.getCommentTime();
				}

			}

		} else {
			return mLoadDataTime;
		}

		// 若所有记录的发送时间为空，则返回当前时间
		return DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
	}

	private void getDataFromServer(AjaxParams params) {
		// A null FinalHttp skips the request; otherwise the request goes through a second instance
		// from newInstance.
		FinalHttp mHttp = MyFinalHttp.newInstance(this);
		if (mHttp != null) {
			MyFinalHttp.newInstance(this).get(
					NetAccessAddress.getUserAccessListUri(), params,
					new AjaxCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();

							// The dialog is indeterminate and cancelable, with no title.
							dialog = ProgressDialog.show(UserAssessListActivity.this,
									null, "正在获取数据...", true, true);
						}

						@Override
						public void onSuccess(String strResult) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// The page advances only on success and only for a load-more;
							// onRefresh has already reset it to 1.
							if (isLoadMore) {
								pageNumber++;
							}
							onLoad();
							executeLoadDataResult(strResult);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							LogUtil.e(UserAssessListActivity.this, "errorNo:"
									+ errorNo + ",strMsg:" + strMsg);
							onLoad();
							showMsg(strMsg);

						}
					});
		}

	}

	private void executeLoadDataResult(String strResult) {
		Gson gson = new Gson();

		List<UserAccess> lListResult = new ArrayList<UserAccess>();
		UserAccessList dList = gson.fromJson(strResult, UserAccessList.class);
		if (dList != null) {
			String s = dList.getResponse();
			// An error response leaves lListResult as the empty list, so the checks below report
			// no content and nothing is appended.
			if ("error".equals(s)) {
				Toast.makeText(UserAssessListActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();

			} else {
				lListResult = dList.getComment();
			}

			if (isLoadMore) {
				// This reduces to size < 10, so a short or empty page is taken as the last one. A
				// page of 7 rows shows the message but its rows are still appended.
				if (lListResult.size() == 0 || lListResult.size() != 0
						&& lListResult.size() < 10) {
					showMsg("再无更多内容...");

				}

			} else {
				if (lListResult.size() == 0) {
					showMsg("暂无内容...!");
				}

			}

			// A refresh replaces the rows; a load-more appends its items in the order the server
			// returned them.
			if (!isLoadMore) {
				mData.clear();
			}
			for (int i = 0; i < lListResult.size(); i++) {
				mData.add(lListResult.get(i));
			}
			lListResult.clear();
			// 更新数据
			adapter.notifyDataSetChanged();

		} else {
			// Gson yields null for an empty body; mData is then left unchanged.
			Toast.makeText(UserAssessListActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected String getPageTitle() {
		return "用户评价";
	}

	@Override
	protected Drawable getTitlebarRightImage() {
		return null;
	}

	@Override
	public void onTitlebarRightListener(TitleBarView titleBar) {

	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		// Asks for the page after the last one loaded; pageNumber itself is only bumped in
		// onSuccess.
		loadData(pageNumber + 1);

	}

	@Override
	public void onRefresh() {
		isLoadMore = false;
		// Reset before the request, so a later load-more continues from page 2.
		pageNumber = 1;
		loadData(1);

	}

	private class listViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the UserAccess; getView reads mData directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder = null;
			// Child views are looked up only for newly inflated rows; a recycled view reuses the
			// holder stored in its tag.
			if (v == null) {
				v = View.inflate(UserAssessListActivity.this,
						R.layout.list_item_access, null);
				holder = new ViewHolder();
				holder.mRatingBarQuality = (RatingBar) v
						.findViewById(R.id.ratingBar_quality);
				holder.mRatingBarAttitude = (RatingBar) v
						.findViewById(R.id.ratingBar_altitude);
				holder.mRatingBarSpeed = (RatingBar) v
						.findViewById(R.id.ratingBar_speed);
				holder.mTxtVicomment = (TextView) v
						.findViewById(R.id.tv_assess_content);
				holder.mTxtViTime = (TextView) v
						.findViewById(R.id.tv_assess_time);
				holder.mTxtViUser = (TextView) v
						.findViewById(R.id.tv_user_name);

				holder.mImageViLove = (ImageView) v
						.findViewById(R.id.img_header);
				v.setTag(holder);
			}
			holder = (ViewHolder) v.getTag();

			UserAccess item = mData.get(position);
			if (item != null) {
				holder.mTxtVicomment.setText(item.getComment());

				holder.mRatingBarQuality.setRating(item.getQuality());
				holder.mRatingBarAttitude.setRating(item.getAttitude());
				holder.mRatingBarSpeed.setRating(item.getSpeed());
				holder.mTxtViTime.setText(item.getCommentTime());
				holder.mTxtViUser.setText(item.getPhone());
				// Both branches set the image, so a recycled row never keeps the icon of its
				// previous item.
				if (countAccessLevel(item)) {
					holder.mImageViLove.setImageResource(R.drawable.ic_love);

				} else {
					holder.mImageViLove.setImageResource(R.drawable.ic_dislike);
				}
			}
			return v;
		}

		class ViewHolder {
			TextView mTxtViUser;
			TextView mTxtVicomment;
			RatingBar mRatingBarQuality;
			RatingBar mRatingBarAttitude;
			RatingBar mRatingBarSpeed;
			TextView mTxtViTime;
			ImageView mImageViLove;

		}

		private boolean countAccessLevel(UserAccess item) {
			// Mean of the three ratings, e.g. 4, 5 and 3 give 12 / 3 = 4, which is then compared
			// inclusively with ASSESS_GOOD_LEVEL.
			float result = (item.getAttitude() + item.getQuality() + item
					.getSpeed()) / 3;
			if (result >= AppConstant.ASSESS_GOOD_LEVEL) {
				return true;

			} else {
				return false;
			}

		}

	}

}
