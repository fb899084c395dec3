/*
 * Shows a Baidu map on which the user picks a car-wash spot in one of four ways: searching an
 * address, tapping the map, dragging the marker, or taking the first location fix. Each chosen
 * point is geocoded or reverse-geocoded, marked, and posted to the server to check whether it lies
 * in a service region. The reply fills mServiceArea, isServiceRegion, mWashTime and mServicable.
 * When the wash button is pressed, goWashCar reads those fields to start one of two order screens.
 * The geocoder is made once in onCreate, but the views, the map setup and the location client are
 * rebuilt on every onStart.
 */
package com.garredex.watercar.cust.framents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.garredex.util.DateUtil;
import cn.garredex.util.JsonUtil;
import cn.garredex.util.LogUtil;
import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.garredex.watercar.cust.R;
import com.garredex.watercar.cust.activities.AddWashCarOderActivity;
import com.garredex.watercar.cust.activities.CarServiceEndActivity;
import com.garredex.watercar.cust.activities.LoginActivity;
import com.garredex.watercar.cust.globe.MyApplication;
import com.garredex.watercar.cust.net.MyFinalHttp;
import com.garredex.watercar.cust.net.NetAccessAddress;
import com.garredex.watercar.cust.vo.NetError;
import com.garredex.watercar.cust.vo.ServiceArea;
import com.garredex.watercar.cust.vo.User;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName WashCarFragment
 * @Description 洗车界面
 */
public class WashCarFragment extends Fragment implements OnGetGeoCoderResultListener, View.OnClickListener {
	private static final String TAG = "WashCar";
	/**
	 * Replaced in each initMap call and registered with the location client that call creates.
	 */
	public MyLocationListenner myListener;

	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;

	private Context mContext;

	private Button mBtnSearch;
	private Button mBtnWashCar;
	private EditText mEditViSearch;

	private LocationClient mLocClient;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	GeoCoder mGeoCoder = null;
	/**
	 * Set false after the first fix and never reset, so a client rebuilt on a later start does not
	 * recenter the map again.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * City sent with every forward geocode; nothing in this class changes it.
	 */
	private String mCity = "兰州";
	/**
	 * Used with zoomBy, which is relative, so each start zooms in by this many more levels from
	 * the current level.
	 */
	private static final int ZOOM = 5;
	/**
	 * Null until the first successful server reply; later error replies do not clear it, so
	 * goWashCar also checks isServiceRegion.
	 */
	private ServiceArea mServiceArea;
	private MyApplication mApplication;

	private TextView mTextViWashTime;
	private String mWashTime;
	/**
	 * Stays null until a success reply carries an isServiceTime value; it is passed on as the
	 * car_washable extra.
	 */
	private Boolean mServicable;
	private View root;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Needed by the toasts and by the popup inflation, so those only work while the fragment
		// is attached.
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApplication = (MyApplication) getActivity().getApplication();
		mGeoCoder = GeoCoder.newInstance();
		// This fragment receives both forward and reverse geocode results; the geocoder is
		// destroyed in onDestroy.
		mGeoCoder.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_wash_car, container, false);
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the click listeners, the map listeners and the location client
		// are set up again each time the fragment becomes visible.
		initView(root);
	}

	private void initView(View root) {
		mBtnSearch = (Button) root.findViewById(R.id.btn_search);
		mBtnWashCar = (Button) root.findViewById(R.id.btn_wash_car);
		mEditViSearch = (EditText) root.findViewById(R.id.ev_search_location);
		mTextViWashTime = (TextView) root.findViewById(R.id.tv_wash_time);
		mBtnSearch.setOnClickListener(this);
		mBtnWashCar.setOnClickListener(this);
		initMap(root);
	}

	private void initMap(View root) {
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		myListener = new MyLocationListenner();

		mMapView = (MapView) root.findViewById(R.id.bmapView);

		mBaiduMap = mMapView.getMap();
		if (mBaiduMap == null) {
			showMsg("初始化百度地图失败");
			return;
		}
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomBy(ZOOM);
		mBaiduMap.animateMapStatus(mapStatusUpdate);
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		// Each start builds a new client, so the one from the previous start is stopped first.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = new LocationClient(getActivity().getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll is the map's own coordinate type, so a fix can be placed on the map without
		// conversion.
		option.setCoorType("bd09ll");
		// 可选，默认gcj02
		option.setScanSpan(50);
		mLocClient.setLocOption(option);
		// NORMAL mode with direction shown; a null icon leaves the SDK's default location icon.
		MyLocationConfiguration configuration = new MyLocationConfiguration(mCurrentMode, true, null);
		mBaiduMap.setMyLocationConfigeration(configuration);

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng ll) {
				// Tapping the map only starts a reverse geocode; the marker moves when
				// onGetReverseGeoCodeResult answers.
				reverseGeoCode(ll);
			}
		});
		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDrag(Marker marker) {
			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				reverseGeoCode(marker.getPosition());
			}

			@Override
			public void onMarkerDragStart(Marker marker) {
				if (mBaiduMap != null) {
					// The info window is hidden when a drag starts so it does not stay at the old
					// spot; showMarkerMsg builds a new one after the reverse geocode.
					mBaiduMap.hideInfoWindow();
				}
				mInfoWindow = null;
			}
		});

		try {
			// Starts the client only if it is not already running; a start failure shows the
			// login_again message.
			if (mLocClient != null && !mLocClient.isStarted()) {
				mLocClient.start();
			}
		} catch (Exception e) {
			showMsg(getResources().getString(R.string.login_again));
		}
	}

	/**
	 * The marker is draggable so the drag listener applies to it. isUpdateMapStatus is true only
	 * for address-search results, which move the map at once without animation; tapped points
	 * leave the view where it is.
	 */
	private void setMarker(LatLng ll, boolean isUpdateMapStatus) {
		if (null != mBaiduMap) {
			OverlayOptions option = new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
					.draggable(true);
			if (isUpdateMapStatus) {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
			}
			mBaiduMap.addOverlay(option);
		}
	}

	/** 信息窗口定义 */
	private InfoWindow mInfoWindow;

	private TextView mPopWindow;

	/**
	 * The TextView is inflated once and reused. Its text doubles as the wash place that goWashCar
	 * sends, so it holds whatever message was last shown.
	 */
	private void initPopWin(String msg) {
		if (mPopWindow == null) {
			View layout = View.inflate(mContext, R.layout.pop_msg, null);
			mPopWindow = (TextView) layout.findViewById(R.id.pop_window);
		}
		mPopWindow.setText(msg);
	}

	/**
	 * 
	 * @Title: geocode
	 * @Description: 地理编码
	 */
	private void geoCode(String cityAddr) {
		// An empty or blank entry only toasts; otherwise the address is searched within mCity.
		if (StringUtils.isEmpty(cityAddr)) {
			showMsg("请输入查找的地址");
		} else {
			mGeoCoder.geocode(new GeoCodeOption().city(mCity).address(cityAddr));
		}
	}

	/**
	 * 
	 * @Title: reverseGeoCode
	 * @Description: 根据地理坐标点获取地理位置信息
	 */
	private void reverseGeoCode(LatLng ll) {
		mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
	}

	/**
	 * 
	 * @ClassName MyLocationListenner
	 * @Description 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix updates the location dot, with the direction fixed at 100 degrees.
			if (mBaiduMap == null) {
				return;
			}
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			LatLng locLL = new LatLng(location.getLatitude(), location.getLongitude());

			// Only the first fix recenters the map and looks up its address. Later fixes just move
			// the location dot; mLoationLL stays the chosen point.
			if (isFirstLoc) {
				isFirstLoc = false;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(locLL);
				mBaiduMap.animateMapStatus(u);
				reverseGeoCode(locLL);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			// Only logs the address of a POI fix.
			Log.i(TAG, poiLocation.getAddrStr());

		}
	}

	/**
	 * Last point chosen by the user. It is set before each server post, so executeResult can drop
	 * replies for older points, and goWashCar sends its coordinates.
	 */
	private LatLng mLoationLL;

	@Override
	public void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Teardown order: stop the fix stream, disable the location layer and destroy the map,
		// then destroy the geocoder.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		if (mBaiduMap != null) {
			mMapView.onPause();
			mBaiduMap.setMyLocationEnabled(false);
			mMapView.onDestroy();
		}
		mGeoCoder.destroy();
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A failed address search toasts, while a failed reverse geocode below is silent.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showMsg("抱歉，未能找到结果");
		} else {
			showMarkerWithMsg(result.getAddress(), result.getLocation(), true);
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			showMarkerWithMsg(result.getAddress(), result.getLocation(), false);
		}
	}

	/**
	 * 
	 * @Title: showMarkerWithMsg
	 * @Description: 在地图上显示地理位置信息
	 */
	private void showMarkerWithMsg(String locateMsg, LatLng ll, boolean isUpdateMapStatus) {
		if (mBaiduMap == null) {
			return;
		}
		// Clearing removes every overlay, so only the new marker remains.
		mBaiduMap.clear();
		setMarker(ll, isUpdateMapStatus);
		// Must be set before the post below so the stale-reply check in executeResult compares
		// against this point.
		mLoationLL = ll;
		showMarkerMsg(locateMsg, ll);

		AjaxParams params = getServerParams(ll);
		postDataFromServer(params, ll, locateMsg);
	}

	private void showMsg(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_wash_car:
			MyApplication myApplication = (MyApplication) mContext.getApplicationContext();
			boolean isShow = myApplication.getShowNotifyMessage();
			// isLogin returns nothing and only opens the login screen, so goWashCar runs in either
			// case and does its own cached-user check.
			isLogin();
			// The notify setting picks the screen: 1 opens AddWashCarOderActivity and 0 opens
			// CarServiceEndActivity.
			if (isShow) {
				// 显示通知消息
				goWashCar(1);
			} else {
				// 通知消息被关闭了
				goWashCar(0);
			}
			break;
		case R.id.btn_search:
			geoCode(mEditViSearch.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	public void isLogin() {
		MyApplication myApplication = (MyApplication) mContext.getApplicationContext();
		boolean islogin = myApplication.isLogin();
		if (!islogin) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			mContext.startActivity(intent);
			ToastUtil.showToast(mContext, "您还没有登录!");
		}
	}

	/**
	 * Checks run in order: service area loaded, point in region, cached user present, at least one
	 * remaining wash. Both order screens get the same extras. With no cached user, the login
	 * screen opens and the host activity finishes.
	 */
	private void goWashCar(int notifyMessage) {
		if (mServiceArea == null) {
			showMsg("没有获取到服务区信息，请稍后再试");
		} else if (!isServiceRegion) {
			showMsg("不在服务区");

		} else {
			User user = (User) mApplication.getMemCache("user");
			if (user != null) {
				if (user.getRemains() >= 1 && notifyMessage == 0) {
					Intent intent = new Intent(getActivity(), CarServiceEndActivity.class);
					intent.putExtra("car_washable", mServicable);
					intent.putExtra("car_wash_place", mPopWindow.getText().toString().trim());
					intent.putExtra("car_wash_time", mWashTime);
					intent.putExtra("car_region", mServiceArea.getId());
					intent.putExtra("latitude", mLoationLL.latitude);
					intent.putExtra("longitude", mLoationLL.longitude);
					startActivity(intent);
				} else if (user.getRemains() >= 1 && notifyMessage == 1) {
					Intent intent = new Intent(getActivity(), AddWashCarOderActivity.class);
					intent.putExtra("car_washable", mServicable);
					intent.putExtra("car_wash_place", mPopWindow.getText().toString().trim());
					intent.putExtra("car_wash_time", mWashTime);
					intent.putExtra("car_region", mServiceArea.getId());
					intent.putExtra("latitude", mLoationLL.latitude);
					intent.putExtra("longitude", mLoationLL.longitude);
					startActivity(intent);
				} else {
					showMsg(getResources().getString(R.string.without_coupon));
				}
			} else {
				showMsg(getResources().getString(R.string.login_again));
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		}
	}

	private AjaxParams getServerParams(final LatLng ll) {
		AjaxParams params = new AjaxParams();
		// Scales degrees to whole micro-degrees, truncating toward zero, e.g. 103.834 becomes
		// about 103834000. A product that lands just under a whole number drops to the one below.
		// Latitude is sent under the key dimensionality.
		BigDecimal latitude = new BigDecimal(ll.latitude * Math.pow(10, 6));
		BigDecimal longitude = new BigDecimal(ll.longitude * Math.pow(10, 6));
		params.put("dimensionality", String.valueOf(latitude.intValue()));
		params.put("longitude", String.valueOf(longitude.intValue()));
		return params;
	}

	private FinalHttp mHttp;
	private MyAjaxCallBack mCallBack;

	private void postDataFromServer(AjaxParams params, final LatLng ll, final String msg) {
		if (mHttp == null) {
			// Created lazily once and reused for every post.
			mHttp = MyFinalHttp.newInstance(getActivity());
		}
		// A fresh callback with this point is built for every request. A post cannot be cancelled;
		// the reply to a pending one, for an older point, is dropped in executeResult.
		mCallBack = new MyAjaxCallBack(msg, ll);

		if (mHttp != null) {
			mHttp.post(NetAccessAddress.isWashCarInServiceRegionUri(), params, mCallBack);
		}
	}

	/**
	 * True only after a success reply for the current point; an error reply sets it false, while
	 * failures, unparseable replies and stale replies leave it unchanged.
	 */
	private boolean isServiceRegion = false;

	/**
	 * Carries the message and point of one request, so its reply can be matched against
	 * mLoationLL.
	 */
	private class MyAjaxCallBack extends AjaxCallBack<String> {
		private boolean isComplete = false;
		private String mLocateMsg = null;
		private LatLng mLatLng = null;

		public MyAjaxCallBack(String msg, LatLng ll) {
			isComplete = false;
			mLatLng = ll;
			mLocateMsg = msg;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(final String html) {
			isComplete = true;
			executeResult(mLocateMsg, html, mLatLng);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			isComplete = true;
			// Failure only logs, so mServiceArea and isServiceRegion keep their values from the
			// previous reply.
			LogUtil.e(getActivity(), "errorNo:" + errorNo + ",strMsg:" + strMsg);
		}

		public boolean isComplete() {
			return isComplete;
		}
	}

	/**
	 * A reply applies only if its point equals mLoationLL. For example, if A is tapped and then B,
	 * a late reply for A is ignored because mLoationLL is already B. A null parse means bad JSON
	 * or a response value other than error or success. An error reply shows its message in the
	 * info window at the point.
	 */
	private synchronized void executeResult(String locateMsg, String result, LatLng ll) {
		if (ll.equals(mLoationLL)) {
			boolean isInServiceTime = getIsinServiceTime(result);
			Object obj = parseJson(mContext, result, false);
			if (obj == null) {
				showMsg("请稍后重试");
			} else if (obj instanceof NetError) {
				NetError netError = (NetError) obj;
				if (netError != null) {
					showMarkerMsg(netError.getMsg(), ll);
					isServiceRegion = false;
				}
			} else if (obj instanceof ServiceArea) {
				if (obj != null) {
					mServiceArea = (ServiceArea) obj;
					mWashTime = formatWashTime(isInServiceTime, mServiceArea.getSpendTime());
					mTextViWashTime.setText("预计完成时间      " + mWashTime);

					isServiceRegion = true;
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Read as a string here and through Boolean.valueOf, which gives true only
						// for the text true in any case; any other value gives false.
						mServicable = Boolean.valueOf(jsonObject.getString("isServiceTime"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

		}
	}

	private String formatWashTime(Boolean isInServicetime, String hours) {
		// Adds the service area's spend time in hours to now. The formatted result and the
		// service-time flag go to DateUtil.formatDateStr2DayDesc, whose text is shown and sent.
		String dateStr = getStringByOffset(new java.util.Date(), "yyyy-MM-dd HH:mm:ss", Double.valueOf(hours));
		dateStr = DateUtil.formatDateStr2DayDesc(isInServicetime, dateStr, "yyyy-MM-dd HH:mm:ss");
		return dateStr;
	}

	/**
	 * Splits the offset's decimal text at the dot. For 1.5, hour is 1 and minute is 0.5 times 60,
	 * which is 30; 2.0 gives 2 hours and 0 minutes; -1.5 gives -1 hour and -30 minutes. Any
	 * exception returns null. The default time zone and locale are used.
	 */
	public static String getStringByOffset(Date date, String pattern, double offset) {
		String strDate = null;
		try {
			Calendar c = new GregorianCalendar();
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(pattern);
			c.setTime(date);
			int hour = 0;
			int minute = 0;
			String offsetTime = String.valueOf(offset);
			int findDotIndex = offsetTime.indexOf('.');
			if (findDotIndex == -1) {
				hour = Integer.valueOf(offsetTime);
			} else {
				hour = Integer.valueOf(offsetTime.substring(0, findDotIndex));
				minute = Double.valueOf((offset - hour) * 60).intValue();
			}
			c.add(Calendar.HOUR_OF_DAY, hour);
			c.add(Calendar.MINUTE, minute);
			strDate = mSimpleDateFormat.format(c.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strDate;
	}

	private void showMarkerMsg(String locateMsg, final LatLng ll) {
		if (mBaiduMap == null) {
			return;
		}
		System.out.println("showMarkerMsg----mBaiduMap--578--------------->" + mBaiduMap);
		// The previous window is hidden before a new one is made from a bitmap of the popup text.
		// It is offset -80 pixels on the y axis and has no click listener.
		initPopWin(locateMsg);
		mBaiduMap.hideInfoWindow();
		mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(mPopWindow), ll, -80, null);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	/**
	 * Bad JSON or a missing or non-boolean isServiceTime yields false.
	 */
	public boolean getIsinServiceTime(String result) {
		boolean isServicetime = false;
		try {
			JSONObject jsonObject = new JSONObject(result);
			isServicetime = jsonObject.getBoolean("isServiceTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isServicetime;
	}

	/**
	 * Reads the response field. For error, a NetError is parsed from the error field; for success,
	 * a ServiceArea is parsed from serviceArea; any other value returns null. A JSON error always
	 * toasts, whatever isShowError says, and returns null.
	 */
	private static Object parseJson(Context context, String json, boolean isShowError) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String response = jsonObject.getString("response");
			if ("error".equals(response)) {
				NetError netError = (NetError) JsonUtil.fromJson(jsonObject.getString(response), NetError.class);
				if (isShowError) {
					ToastUtil.showToast(context, netError.getMsg());
				}
				return netError;
			} else if ("success".equals(response)) {
				ServiceArea serviceArea = (ServiceArea) JsonUtil.fromJson(jsonObject.getString("serviceArea"),
						ServiceArea.class);
				return serviceArea;
			}
		} catch (JSONException e) {
			ToastUtil.showToast(context, "JSON解析错误！");
			e.printStackTrace();
		}

		return null;
	}

	private static final int REGION = 50;
}
