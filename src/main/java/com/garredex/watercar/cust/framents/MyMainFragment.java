/*
 * A Fragment that shows the logged-in user's profile tab: the user's phone number, menu rows that
 * open other activities, a logout confirmation, and a grid of the user's cars that ends in an
 * add-car tile. On each resume, loadData reads the user and the cars from the application's memory
 * cache. If no cars are cached, it posts the user id to the server, and the parsed response goes
 * to loadPhoto, which finishes the photo URLs, caches the list and builds the grid. camIndex holds
 * the position of the add tile, and add, edit and delete results from child activities adjust
 * mCars and camIndex together. onActivityCreated must bind mTextViPhoneNum before loadData writes
 * to it on resume.
 */
package com.garredex.watercar.cust.framents;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.garredex.util.FileUtil;
import cn.garredex.util.LogUtil;
import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.cust.R;
import com.garredex.watercar.cust.activities.AboutActivity;
import com.garredex.watercar.cust.activities.AddCarActivity;
import com.garredex.watercar.cust.activities.CarServiceActivity;
import com.garredex.watercar.cust.activities.ConstructingActivity;
import com.garredex.watercar.cust.activities.EditCarActivity;
import com.garredex.watercar.cust.activities.LoginActivity;
import com.garredex.watercar.cust.activities.MainActivity;
import com.garredex.watercar.cust.activities.QuestionListActivity;
import com.garredex.watercar.cust.activities.UserAssessListActivity;
import com.garredex.watercar.cust.adapter.ImageShowAdapter;
import com.garredex.watercar.cust.globe.AppConstant;
import com.garredex.watercar.cust.globe.MyApplication;
import com.garredex.watercar.cust.net.MyFinalHttp;
import com.garredex.watercar.cust.net.NetAccessAddress;
import com.garredex.watercar.cust.util.ServerJson;
import com.garredex.watercar.cust.views.MyGridView;
import com.garredex.watercar.cust.vo.Car;
import com.garredex.watercar.cust.vo.User;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 用户信息首页 
 */
public class MyMainFragment extends Fragment implements View.OnClickListener {

	private View my_user_assess;
	private Button exit_load;
	private Context mContext;
	private View mRootView;
	private View mInformationView, mCarService, mPhone, mLinkService,
			mUpdatePassword, mQeustions, mAbout;
	private MyGridView mGridView = null;
	private ImageShowAdapter mImagePathAdapter = null;
	/**
	 * Grid position of the last tap, compared with camIndex to choose between adding and editing a
	 * car.
	 */
	private int selectIndex = 0;
	/**
	 * Index of the add tile in mCars, which equals the number of real cars; every insert or
	 * removal of a car must move it by one.
	 */
	private int camIndex = 0;
	/**
	 * Set only when FileUtil returns a non-empty directory, otherwise it stays null.
	 */
	private File PHOTO_DIR = null;
	/**
	 * Backs the grid adapter; once initPhotoView has run, its last element is the add tile rather
	 * than a real car.
	 */
	private List<Car> mCars;
	private String mWeatherImg;
	private String mTempture;
	private String mWeather;
	private String mDate;
	private TextView mTextViPhoneNum;
	private User mUser;
	private MyApplication mApplication;
	private ProgressDialog mProgressDailog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("onAttach-----");
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("onCreate-----");
		mApplication = (MyApplication) getActivity().getApplication();
	}

	/**
	 * Rebuilds only when the view exists and the grid has been built at least once; loadPhoto
	 * takes the cached cars when there are any.
	 */
	public void notifyCarDataSetChanged() {
		if (mRootView != null && mImagePathAdapter != null) {
			loadPhoto();// 重新加载照片
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("onStart-----");
		// 获取全局应用程序Application
		MyApplication myApplication = (MyApplication) mContext
				.getApplicationContext();
		// 获取全局变量（是否已登录）
		boolean islogin = myApplication.isLogin();
		// Launching LoginActivity does not stop this fragment's lifecycle, so onResume still calls
		// loadData, which handles a missing cached user on its own.
		if (!islogin) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			mContext.startActivity(intent);
			// 显示吐司
			ToastUtil.showToast(mContext, "您还没有登录!");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
		System.out.println("onResume-----");
	}

	/** 1，获取登录用户信息，及初始化数据和界面显示 */
	private void loadData() {
		// A null user sends the user to login and finishes the host activity; a cached object of
		// any other type only shows an error.
		Object obj = mApplication.getMemCache("user");// 获取用户
		if (obj == null) {
			showMsg(getResources().getString(R.string.login_again));
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			getActivity().finish();
		} else if (obj instanceof User) {
			mUser = (User) obj;
			// onActivityCreated shows the phone before mUser is set, so it is shown here
			mTextViPhoneNum.setText("我的电话   " + mUser.getPhone());
			List<Car> memoCars = (List<Car>) mApplication
					.getMemCache("cars");// 获取已保存的车辆
			// A fresh list, so appending the add tile later does not change the cached list
			// itself.
			mCars = new ArrayList<Car>();
			if (memoCars != null) {
				mCars.addAll(memoCars);// 添加已存储的用户车辆
			}
			// An empty cached list also triggers a fetch, so a user with no cars hits the server
			// on every resume.
			if (mCars != null && mCars.size() > 0) {
				loadPhoto();
			} else {// 缓存中如果没有车辆
				getDataFromServer(getServerParams());// 重新请求数据
			}
		} else {
			showMsg("获取用户对象类型出错");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("onPause-----");
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("onStop-----");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("onDestroy-----");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("onCreateView-----");
		mRootView = inflater.inflate(R.layout.fragment_my_home, container,
				false);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		my_user_assess = mRootView.findViewById(R.id.my_user_assess);//用户评价
		// 退出登录
		exit_load = (Button) mRootView.findViewById(R.id.exit_load);
		// 基本信息
		mInformationView = mRootView.findViewById(R.id.my_information);
		// 汽车服务与帮助
		mCarService = mRootView.findViewById(R.id.my_service_help);
		// 用户电话
		mPhone = mRootView.findViewById(R.id.my_phone);
		// 联系服务商
		mLinkService = mRootView.findViewById(R.id.link_region_service);
		// 修改密码
		mUpdatePassword = mRootView.findViewById(R.id.my_update_password);
		// 知识问答
		mQeustions = mRootView.findViewById(R.id.my_question);
		// 关于
		mAbout = mRootView.findViewById(R.id.my_about);
		mTextViPhoneNum = (TextView) mRootView.findViewById(R.id.tv_user_phone);
		// 更新电话号码
		mTextViPhoneNum.setText("我的电话   "
				+ (mUser == null ? "暂无数据" : mUser.getPhone()));
		mInformationView.setOnClickListener(this);
		mCarService.setOnClickListener(this);
		mPhone.setOnClickListener(this);
		mLinkService.setOnClickListener(this);
		mUpdatePassword.setOnClickListener(this);
		mQeustions.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		my_user_assess.setOnClickListener(this);
		// 退出登录请求
		exit_load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage("确定要退出登录吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 获取全局应用程序Application
										MyApplication myApplication = (MyApplication) mContext
												.getApplicationContext();
										// Logs out and clears the app cache before restarting
										// MainActivity with the index and isLogin extras.
										myApplication.logOut();
										myApplication.clearAppCache();// 清理缓存
										// 退出后跳转至主界面
										Intent intent = new Intent();
										intent.setClass(mContext,
												MainActivity.class);
										intent.putExtra("index", 0);
										intent.putExtra("isLogin", "login");
										mContext.startActivity(intent);
										// 显示吐司
										ToastUtil.showToast(mContext, "退出登录成功!");
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Rows with no screen of their own (basic information, phone, change password, unknown
		// ids) fall through to ConstructingActivity.
		Class<? extends Activity> activityClazz = ConstructingActivity.class;
		switch (v.getId()) {
		case R.id.my_information:
			// 基本信息
			break;
		case R.id.my_service_help:
			// 汽车服务与帮助
			activityClazz = CarServiceActivity.class;
			break;
		case R.id.my_phone:

			break;
		case R.id.link_region_service:
			// Returns early so that no activity intent is started after dialing.
			dialPhone();
			return;
		case R.id.my_update_password:
			// 修改密码
			break;
		case R.id.my_question:
			// 知识问答
			activityClazz = QuestionListActivity.class;
			break;
		case R.id.my_about:
			// 关于
			activityClazz = AboutActivity.class;
			break;
		case R.id.my_user_assess:
			// 用户评价
			activityClazz = UserAssessListActivity.class;
			break;
		default:
			break;
		}
		intent = new Intent(mContext, activityClazz);
		startActivity(intent);
	}

	/**
	 * 拨号
	 */
	private void dialPhone() {
		// Reads the user fresh from the cache rather than using mUser, so it works before loadData
		// has run.
		if (mApplication == null || mApplication.getMemCache("user") == null) {
			return;// 没有从缓存中获取到user
		}
		if (mApplication.getMemCache("user") instanceof User) {
			User user = (User) mApplication.getMemCache("user");
			if (StringUtils.isEmpty(user.getServicePhone())) {
				showMsg("客服电话暂时没有");
			} else {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + user.getServicePhone()));
				mContext.startActivity(intent);
			}
		} else {
			showMsg(getResources().getString(R.string.login_again));
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
	}

	private void showMsg(String str) {
		ToastUtil.showToast(mContext, str);
	}

	/** 2，显示车辆信息列表 */
	private void initPhotoView() {
		// 配置一个添加车图片
		Car car = new Car();
		// The add tile is a placeholder Car whose photo is a drawable resource id written as a
		// string; it lands at index camIndex. Example: with 2 cars, camIndex is 2 and mCars has 3
		// items, so tapping position 2 adds a car and positions 0 and 1 edit one.
		car.setCarPhoto(String.valueOf(R.drawable.cam_photo));
		mCars.add(car);
		mGridView = (MyGridView) mRootView.findViewById(R.id.grid_my_car);
		// A new adapter is created on every rebuild, replacing the previous one.
		mImagePathAdapter = new ImageShowAdapter(mContext, mCars);
		mGridView.setAdapter(mImagePathAdapter);// 设置适配器
		String photo_dir = FileUtil.getImageDownloadDir(mContext);
		if (StringUtils.isEmpty(photo_dir)) {
			showMsg("存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectIndex = position;
				if (selectIndex == camIndex) {// 添加车辆
					doAddCar();
				} else {// 编辑车辆
					Intent intent = new Intent(mContext,
							EditCarActivity.class);
					intent.putExtra("car", mCars.get(position));
					startActivityForResult(intent, AppConstant.EDIT_CAR);
				}
			}
		});
	}

	/**
	 * 添加车辆
	 */
	private void doAddCar() {
		Intent intent = new Intent(mContext, AddCarActivity.class);
		startActivityForResult(intent, AppConstant.ADD_CAR);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Dispatches on resultCode rather than requestCode, so any child activity that returns one
		// of these codes is handled.
		switch (resultCode) {
		case AppConstant.ACTIVITY_ADD_WASH_CAR_RESULT:// 添加车辆
			doAddCarActivityResult(intent);
			break;
		case AppConstant.ACTIVITY_EDIT_WASH_CAR_RESULT:// 编辑车辆
			doEditCarActivityResult(intent);
			break;
		case AppConstant.ACTIVITY_DELETE_CAR_RESULT:// 删除车辆
			doDeleteCarActivityResult(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 添加车辆返回后处理
	 */
	private void doAddCarActivityResult(Intent intent) {
		Car car = (Car) intent.getSerializableExtra("car");
		// Drops any existing car with the same id, then inserts the new one just before the add
		// tile. Example: with 2 cars the tile is at 2 and the count is 3; inserting at 2 moves the
		// tile to 3, and camIndex becomes 3.
		removeCarFromLocal(car);
		mImagePathAdapter.addItem(mImagePathAdapter.getCount() - 1, car);
		camIndex++;// +1
	}

	/**
	 * 编辑车辆结果处理
	 */
	private void doEditCarActivityResult(Intent intent) {
		Car car = (Car) intent.getSerializableExtra("car");
		// Reinserts only when an old copy was found by id, so an edited car moves to the end of
		// the cars, just before the add tile; the removal and the increment leave camIndex as it
		// was.
		if (removeCarFromLocal(car)) {
			mImagePathAdapter.addItem(mImagePathAdapter.getCount() - 1, car);
			camIndex++;
		}
	}

	/**
	 * Removes every car whose id matches and lowers camIndex once per removal; a null car removes
	 * nothing and returns false.
	 */
	private boolean removeCarFromLocal(Car car) {
		boolean isRemove = false;
		if (car != null) {
			Iterator<Car> it = mCars.iterator();
			while (it.hasNext()) {
				Car temp = it.next();
				if (car.getId().equals(temp.getId())) {
					it.remove();// 移除
					isRemove = true;
					camIndex--;
				}
			}
			return isRemove;
		}
		return isRemove;
	}

	/**
	 * 删除车辆结果处理
	 */
	private void doDeleteCarActivityResult(Intent intent) {
		Car car = (Car) intent.getSerializableExtra("car");
		// Refreshes the grid only when something was actually removed.
		if (removeCarFromLocal(car)) {
			// 刷新适配器
			mImagePathAdapter.notifyDataSetChanged();
		}
	}

	/*
	 * 从服务器加载车辆列表参数
	 */
	private AjaxParams getServerParams() {
		AjaxParams params = new AjaxParams();// 请求参数
		// Needs mUser to be set; loadData assigns it before it calls this.
		params.put("userId", mUser.getId());
		return params;
	}

	/**
	 * 获取服务器数据
	 */
	private void getDataFromServer(AjaxParams params) {
		FinalHttp http = MyFinalHttp.newInstance(mContext);
		// When no client is available nothing is sent, no dialog is shown and the grid is not
		// built.
		if (http == null) {
			return;
		}
		http.post(NetAccessAddress.getCarsUri(), params,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog opens when the request starts, and both callbacks
						// dismiss it.
						mProgressDailog = ProgressDialog.show(mContext, "提示", "获取数据中，请稍等...");
					}

					@Override
					public void onSuccess(String json) {
						if (mProgressDailog != null) {
							mProgressDailog.dismiss();
						}
						executeResult(json);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						if (mProgressDailog != null) {
							mProgressDailog.dismiss();
						}
						LogUtil.e(mContext, "errorNo:" + errorNo + ",strMsg:"
								+ strMsg);
						showMsg(strMsg);
						// Builds the grid even after a failure so that the add tile still appears.
						loadPhoto();
					}
				});
	}
	/**
	 * 显示服务器返回数据内容
	 */
	private void executeResult(String json) {
		// The TypeToken asks for a List of Car; a null result means the response could not be
		// used.
		Object obj = ServerJson.parseJson(mContext, json,
				new TypeToken<List<Car>>() {
				});
		if (obj == null) {
			showMsg(getResources().getString(R.string.error_server));
		} else if (obj instanceof List<?>) {
			// The server's cars replace the list (a reload of the tab may have appended the add
			// tile to it) and the cached list, which is empty when they are fetched, so loadPhoto
			// gives them their photo URLs and caches them. On a null parse result, an error is
			// shown and the grid is still built so the add tile appears.
			mCars = (List<Car>) obj;
			mApplication.clearAppCache();
		}
		loadPhoto();
	}

	private void loadPhoto() {
		// With no cached list, each non-empty photo path gets the getUserCarUrl prefix, so "a.jpg"
		// becomes that URL plus "a.jpg", and the cars are cached; with a cached list, mCars is
		// replaced by a copy of it, so paths are prefixed only once.
		List<Car> memoCars = (List<Car>) mApplication.getMemCache("cars");
		if (memoCars == null) {
			memoCars = new ArrayList<Car>();
			for (int i = 0; mCars != null && i < mCars.size(); i++) {
				if (!StringUtils.isEmpty(mCars.get(i).getCarPhoto())) {// 拼接完整图片地址
					mCars.get(i)
							.setCarPhoto(
									NetAccessAddress.getUserCarUrl()
											+ mCars.get(i).getCarPhoto());
				}
				memoCars.add(mCars.get(i));
			}
			// The cached list holds the same Car objects as mCars but not the add tile, which
			// initPhotoView appends afterwards.
			mApplication.setMemCache("cars", memoCars);
		} else {
			mCars = new ArrayList<Car>();
			for (int i = 0; memoCars != null && i < memoCars.size(); i++) {
				mCars.add(memoCars.get(i));
			}
		}
		// Taken before initPhotoView appends the add tile, so it equals the number of real cars
		// and is the tile's index.
		camIndex = mCars.size();// 添加表格的时候使用
		initPhotoView();
	}
}
