/*
 * Builds the home screen: cached weather text, service buttons and an ad carousel filled from the
 * server. The ad request starts in onCreate. Each ad with a photo gets a page view, and both the
 * page and the ad enter the carousel and mAderviseList only when its image finishes loading, on
 * success or failure. Keeping that pairing lets a tapped page position index the list directly.
 * Clicks on most service buttons open a placeholder activity, and every click then applies the
 * shared transition animation.
 */
package com.garredex.watercar.cust.framents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garredex.util.LogUtil;
import cn.garredex.util.SharedPreferenceUtil;
import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.cust.R;
import com.garredex.watercar.cust.activities.AdvertisementActivity;
import com.garredex.watercar.cust.activities.ConstructingActivity;
import com.garredex.watercar.cust.activities.WashCarMainActivity;
import com.garredex.watercar.cust.activities.WashTicketActivity;
import com.garredex.watercar.cust.globe.Constants;
import com.garredex.watercar.cust.globe.GlobalParams;
import com.garredex.watercar.cust.net.MyFinalHttp;
import com.garredex.watercar.cust.net.NetAccessAddress;
import com.garredex.watercar.cust.util.ServerJson;
import com.garredex.watercar.cust.views.SlidingPlayView;
import com.garredex.watercar.cust.vo.Advertisement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HomeFragment extends Fragment implements View.OnClickListener {
	private static final int COUPON_FRAGMENT_TAG_INDEX = 2;
	private View mWashCarBtn;
	private TextView mTextViDate, mTextViTemperate;
	private TextView mTextViWeather;
	private ImageView mBeautyCar, mMaintainCar, mOther ,mtraffic,mWashCoupon;
	private SlidingPlayView mSlidingPlayView;
	/**
	 * Maps each ad with a photo to its built page view, filled before its image has loaded.
	 */
	private Map<Advertisement, View> mAderviseMap;
	/**
	 * Grows in image-completion order, not server order, in step with the carousel's pages.
	 */
	private List<Advertisement> mAderviseList;
	private Context mContext;

	public HomeFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	/**
	 * mContext set here is replaced by the attached activity in onAttach.
	 */
	public HomeFragment(Context context) {
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request starts before any view exists. Its result handler touches mSlidingPlayView,
		// so the reply is expected after onCreateView.
		getDataFromServer(null);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_home, container,
				false);

		initView(contentView);
		setListener();
		return contentView;
	}

	private void initView(View contentView) {
		mTextViDate = (TextView) contentView.findViewById(R.id.home_date);
		mTextViTemperate = (TextView) contentView.findViewById(R.id.home_tempr);
		mTextViWeather = (TextView) contentView.findViewById(R.id.home_weather);
		
		mOther = (ImageView) contentView.findViewById(R.id.btn_service_other);
		mBeautyCar = (ImageView) contentView.findViewById(R.id.btn_beauty_car);
		mMaintainCar = (ImageView) contentView
				.findViewById(R.id.btn_maintain_car);
		mtraffic = (ImageView) contentView
				.findViewById(R.id.btn_traffic);
		mWashCoupon = (ImageView) contentView
				.findViewById(R.id.btn_wash_coupon);
		mOther.setOnClickListener(this);
		mtraffic.setOnClickListener(this);
		mBeautyCar.setOnClickListener(this);
		mMaintainCar.setOnClickListener(this);
		mWashCoupon.setOnClickListener(this);
		
		// Weather texts come from values already stored in shared preferences under these keys;
		// this fragment does not fetch them.
		String date = SharedPreferenceUtil.getString(mContext, "date_y");
	   	String weather = SharedPreferenceUtil.getString(mContext, "weather1");
	   	String temr = SharedPreferenceUtil.getString(mContext, "temp1");
	   	SharedPreferenceUtil.getString(mContext, "img1");
	   	mTextViDate.setText(date);
	   	mTextViTemperate.setText(temr);
	   	mTextViWeather.setText(weather);
	   	mWashCarBtn = contentView.findViewById(R.id.btn_wash_car);
		mSlidingPlayView = (SlidingPlayView) contentView
				.findViewById(R.id.carousel);// 广告位
		mSlidingPlayView.setNavHorizontalGravity(Gravity.RIGHT);

		mSlidingPlayView.setOnItemClickListener(new SlidingPlayView.AbOnItemClickListener() {
			@Override
			public void onClick(int position) {
				goAdvertisementInfo(position);
			}
		});

		mSlidingPlayView.setOnPageChangeListener(new SlidingPlayView.AbOnChangeListener() {
			@Override
			public void onChange(int position) {
			}
		});
	}

	/**
	 * position indexes mAderviseList, which holds only ads with a non-empty photo, in page order.
	 */
	private void goAdvertisementInfo(int position) {
		Intent intent = new Intent(mContext, AdvertisementActivity.class);

		intent.putExtra("advertise_id", mAderviseList.get(position).getId());
		intent.putExtra("advertise_title", mAderviseList.get(position)
				.getTitle());
		startActivity(intent);
	}

	private View createCarouselView(Advertisement
			advertisment) {
		View playView = View.inflate(mContext, R.layout.play_view_item, null);
		ImageView playImage = (ImageView) playView
				.findViewById(R.id.mPlayImage);// 广告轮播
		TextView playText = (TextView) playView.findViewById(R.id.mPlayText);// 广告简介
		playText.setText(advertisment.getTitle());
		if (StringUtils.isEmpty(advertisment.getPhoto())) {
			playImage.setImageResource(R.drawable.image_empty);
		} else {
			loadPhoto(NetAccessAddress.getAdvertisementImageUrl() + advertisment.getPhoto(), playImage, playView, advertisment);

		}

		return playView;
	}

	private void setListener() {
		mWashCarBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Shared default target for beauty, maintenance, other and traffic buttons, which all open
		// the same screen.
		Class<?> clz = ConstructingActivity.class;
		Intent intent = new Intent(mContext, clz);
		switch (v.getId()) {
		case R.id.btn_wash_car:
			
			doWashCar(0);
			break;
		case R.id.btn_wash_coupon://洗车券
			Intent intent1 = new Intent();
			intent1.setClass(mContext, WashTicketActivity.class);
			startActivity(intent1);
			break;

		case R.id.btn_beauty_car:
			
			startActivity(intent);
			break;
		case R.id.btn_maintain_car:
			
			startActivity(intent);
			break;
		case R.id.btn_service_other:
			
			startActivity(intent);
			
			break;
		case R.id.btn_traffic://车辆违章查询

			startActivity(intent);
			
			break;
		default:
			break;
		}
		// Runs for every click, including ids not in the switch. It needs mContext to be an
		// Activity.
		GlobalParams.setAnimation((Activity) mContext);
	}

	private void doWashCar(int index) {
		Intent i = new Intent(mContext, WashCarMainActivity.class);
		// The chosen index travels through the static Constants.index, not the intent, so it must
		// be set before startActivity.
		Constants.index = index;
		startActivity(i);
	}

	/**
	 * 页面暂停时调用
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mSlidingPlayView != null) {
			mSlidingPlayView.stopPlay();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mSlidingPlayView != null) {
			// Calling stopPlay first resets play before startPlay, whether or not play was already
			// running.
			mSlidingPlayView.stopPlay();
			mSlidingPlayView.startPlay();
		}
	}

	private void getDataFromServer(AjaxParams params) {
		FinalHttp http = MyFinalHttp.newInstance(mContext);

		if (http != null) {
			http.get(NetAccessAddress.getAdvertisementUri(), params,
					new AjaxCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(String json) {
							executeAdvertiseResult(json);

						}

						// Failures are only logged; the carousel keeps its layout state.
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							LogUtil.e(mContext,
									"errorNo:" + errorNo + ",strMsg:" + strMsg);
						};
					});
		}
	}

	private void showMsg(String msg) {
		ToastUtil.showToast(mContext, msg);
	}

	private void executeAdvertiseResult(String json) {

		Object obj = ServerJson.parseJson(mContext
				, json
				, Advertisement[].class);

		// An unparsable reply and an empty array both hide the carousel.
		if (obj == null) {
			mSlidingPlayView.setVisibility(View.GONE);
		} else {
			if (obj instanceof Advertisement[]) {
				Advertisement[] adervisements = (Advertisement[]) obj;

				if (adervisements.length == 0) {
					mSlidingPlayView.setVisibility(View.GONE);
				} else {

					mAderviseMap = new HashMap<Advertisement, View>();
					mAderviseList = new ArrayList<Advertisement>();
					// add views to play view
					for (int i = 0; i < adervisements.length; i++) {
						if (!StringUtils.isEmpty(adervisements[i].getPhoto())) {// 照片不为空
							mAderviseMap.put(adervisements[i],
									createCarouselView(adervisements[i]));

						}
					}

				}

			}
		}

	}

	/**
	 * Starts an async image load. The page and its ad are added from the listener callbacks, not
	 * here.
	 */
	private void loadPhoto(String imagefile, ImageView imageView,
			final View playView, final Advertisement advertisment) {
		// Placeholders cover loading, empty URI and failure. Images are cached in memory and on
		// disk, and RGB_565 uses two bytes per pixel instead of four.
		ImageLoader.getInstance().displayImage(imagefile, imageView,
				new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading)
						.showImageForEmptyUri(R.drawable.pic1)
						.showImageOnFail(R.drawable.image_error)
						.cacheInMemory(true).cacheOnDisk(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build(),
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// A failed image still adds the page, showing the error drawable, so the
						// ad is not dropped from the carousel.
						mAderviseList.add(advertisment);
						mSlidingPlayView.addView(playView);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						mAderviseList.add(advertisment);
						mSlidingPlayView.addView(playView);
					}

				}, new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {

					}
				});
	}

}
