/*
 * Shows a list of common questions and answers fetched from the server. onCreate binds the
 * ListView to an adapter that has no data yet, then loadData sends a GET to the questions address.
 * The callback shows a progress dialog while the request runs and dismisses it on success or
 * failure. On success executeResult parses the body into a list of Question, stores it in mData
 * and tells the adapter to redraw. The adapter reads mData directly, so nothing is shown until
 * that happens.
 */
package com.garredex.watercar.cust.activities;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garredex.util.LogUtil;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.cust.R;
import com.garredex.watercar.cust.net.MyFinalHttp;
import com.garredex.watercar.cust.net.NetAccessAddress;
import com.garredex.watercar.cust.util.ServerJson;
import com.garredex.watercar.cust.views.TitleBarView;
import com.garredex.watercar.cust.vo.Question;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class QuestionListActivity extends SecondBaseActivity {

	/**
	 * 网络访问返回的数据集。
	 */
	private List<Question> mData;

	private ListView listView;

	private ListViewAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_questions);
		initView(); // 初始化view
		loadData(); // 加载数据
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		listView = (ListView) findViewById(R.id.list_questions);
		adapter = new ListViewAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * 事件处理
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * 调用去服务端获取数据
	 */
	private void loadData() {
		// No query parameters are sent; the null params go straight to FinalHttp.get.
		getDataFromServer(null);
	}

	private void showMsg(String strMsg) {
		ToastUtil.showToast(this, strMsg);
	}

	/**
	 * 向服务器发请求，获取常见问题数据。成功后调用executeResult方法对返回的数据执行处理。
	 * 
	 * @param params
	 */
	private void getDataFromServer(AjaxParams params) {
		FinalHttp fHttp = MyFinalHttp.newInstance(this);
		// When MyFinalHttp.newInstance returns null, no request is made and no message is shown,
		// so the list stays empty.
		if (fHttp != null) {
			fHttp.get(NetAccessAddress.getQuestionsUri(), params,
					new AjaxCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							// The dialog is kept in mProgressDailog so that both onSuccess and
							// onFailure can dismiss it; each checks for null first.
							mProgressDailog = ProgressDialog.show(
									QuestionListActivity.this, "提示", "提交中，请稍等...");
						}

						@Override
						public void onSuccess(String result) {
							if (mProgressDailog != null) {
								mProgressDailog.dismiss();
							}
							executeResult(result);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							if (mProgressDailog != null) {
								mProgressDailog.dismiss();
							}
							LogUtil.e(
									QuestionListActivity.this,
									"errorNo:" + errorNo + ",strMsg:" + strMsg);
							// The failure text from the HTTP library is logged with its error
							// number and also shown to the user as a toast.
							showMsg(strMsg);
						}
					});
		}
	}

	/**
	 * 调用getDataFromServer从服务器获取到数据后，执行对于数据结果的处理。
	 * 
	 * @param result
	 */
	private void executeResult(String result) {
		Object obj = ServerJson.parseJson(this, result,
				new TypeToken<ArrayList<Question>>() {
				});
		// There are three outcomes. A null result and a non-list result each show the same error
		// toast, and only a List replaces mData; in both error cases the rows already shown stay.
		if (obj == null) {
			ToastUtil.showToast(this, "服务端获取数据出错，请稍后最试");
		}

		if (obj != null && obj instanceof List<?>) {
			// 设置显示数据
			mData = (ArrayList<Question>) obj;

			// Needed because the adapter holds no copy of the data: notifyDataSetChanged makes the
			// ListView call getCount and getView again against the new mData.
			adapter.notifyDataSetChanged();

		} else if (obj != null) {
			showMsg("服务端获取数据出错，请稍后最试");
		}

	}

	@Override
	protected String getPageTitle() {
		return "常见问题解答";
	}

	@Override
	protected Drawable getTitlebarRightImage() {
		return null;
	}

	@Override
	public void onTitlebarRightListener(TitleBarView titlebar) {
	}

	/**
	 * 列表适配器
	 * 
	 */
	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while mData is still null, so the list is empty before any load succeeds
			// and after a failed one.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			View view = convertView;
			// A new row is inflated only when the ListView offers no recycled view. The holder
			// saved in its tag spares repeated findViewById calls when the row is reused.
			if (view == null) {
				view = View.inflate(QuestionListActivity.this,
						R.layout.list_item_question, null);
				mViewHolder = new ViewHolder();

				mViewHolder.mTxtViAnswer = (TextView) view
						.findViewById(R.id.tv_answer);

				mViewHolder.mTxtViQuestion = (TextView) view
						.findViewById(R.id.tv_question);

				view.setTag(mViewHolder);
			}

			mViewHolder = (ViewHolder) view.getTag();

			// A null entry in the parsed list leaves the recycled row's earlier text in place.
			Question obj = mData.get(position);
			if (obj != null) {
				mViewHolder.mTxtViAnswer.setText(obj.getQuestionAnswer());
				mViewHolder.mTxtViQuestion.setText(obj.getQuestionTitle());
			}

			return view;
		}

		class ViewHolder {
			public TextView mTxtViQuestion;
			public TextView mTxtViAnswer;
		}
	}

}
