/*
 * Lets the user create a new car record, or edit the one passed in the "car" extra, by collecting
 * owner name, plate, colour, a brand and model picked in CarProducerActivity, and an optional
 * photo. A photo from the gallery or the camera is sent to CropImageActivity, and the cropped path
 * it returns is kept in filePath; every sub-screen reports back through onActivityResult, keyed by
 * the request-code constants. On submit, postData validates the fields, getServerParams builds the
 * form and postDataFromServer posts it to the add or edit address. A successful reply updates the
 * shared "cars" list in the application memory cache, sets a result intent carrying the car, and
 * finishes the screen.
 */
package com.garredex.watercar.cust.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.garredex.util.DialogUtil;
import cn.garredex.util.Dip2PxUtil;
import cn.garredex.util.FileUtil;
import cn.garredex.util.LogUtil;
import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.cust.R;
import com.garredex.watercar.cust.globe.AppConstant;
import com.garredex.watercar.cust.globe.MyApplication;
import com.garredex.watercar.cust.net.MyFinalHttp;
import com.garredex.watercar.cust.net.NetAccessAddress;
import com.garredex.watercar.cust.util.CarUtil;
import com.garredex.watercar.cust.util.ServerJson;
import com.garredex.watercar.cust.views.TitleBarView;
import com.garredex.watercar.cust.vo.Car;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Click handling for the three views is registered on this instance in initView; the title and the
 * title-bar right side come from the overrides at the end of the class.
 */
public class AddCarActivity extends SecondBaseActivity {

	/**
	 * The four request codes must stay distinct because onActivityResult dispatches on them alone;
	 * CAMERA_CROP_DATA is used for the crop screen started after either the camera or the gallery.
	 */
	private final static int PHOTO_PICKED_WITH_DATA = 3021;// 本地图库请求码
	private final static int CAMERA_CROP_DATA = 3022;// 相机、裁剪请求码
	private final static int CAMERA_WITH_DATA = 3023;// 照相机请求码
	/**
	 * Answered by CarProducerActivity with the "car_producer" and "car_model" extras.
	 */
	private final static int CAR_MODEL_DATA = 3024;

	private TextView txtCarModel;
	private ImageButton imgPhoto;
	private Button submit;
	private View mAvatarView = null;
	/**
	 * Set in initView only when FileUtil reports a download directory; otherwise it stays null.
	 */
	private File PHOTO_DIR = null;

	private EditText editUserName;
	private EditText editCarNum;
	private EditText editColor;

	/**
	 * Target file the camera writes into; kept across recreation through onSaveInstanceState.
	 */
	private File mCurrentPhotoFile;
	private String fileName;

	/**
	 * Start from the edited car, are replaced by the picker result, and are what is sent as brand
	 * and model.
	 */
	private String carModel;
	private String carProducer;

	private ProgressDialog progressDailog;
	private Car car;

	/**
	 * True only when onCreate received a car; it chooses the id or userId parameter and which
	 * result handler runs.
	 */
	private boolean isEditCar;

	/**
	 * Path returned by the crop screen; while empty, no new photo is uploaded or stored.
	 */
	private String filePath;

	/**
	 * Read from the "request_add_car" extra, default 0; on success it picks the class written into
	 * the result intent.
	 */
	private int requestActivity;//请求该页面的Activity

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car);

		requestActivity=getIntent().getIntExtra("request_add_car", 0);
		// The camera's file, kept by onSaveInstanceState, is known again when the camera returns.
		if (savedInstanceState != null)
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("photo_file");
		
		// initView must run before setDataToView, which writes into the views it looks up.
		initView();
		car = (Car) getIntent().getSerializableExtra("car");
		if (car != null) {
			carProducer = car.getBrand();
			carModel = car.getModel();
			isEditCar = true;
			setDataToView();
		}
	}

	private void setDataToView() {

		// Same "brand, two spaces, model" format that setDataToView(String) uses after a picker
		// result.
		txtCarModel.setText("车型：" + car.getBrand() + "  " + car.getModel());
		setCarImage();
		editCarNum.setText(car.getCarPlate());
		editColor.setText(car.getColor());
		editUserName.setText(car.getOwnerName());

		submit.setText("修改");
	}

	/**
	 * The stored photo is either a local file path, such as a cropped image saved into the car
	 * earlier, or a remote address. An existing file is decoded at the button's size; anything
	 * else goes to ImageLoader, which shows image_loading meanwhile and ic_add_car when the
	 * address is empty or loading fails.
	 */
	private void setCarImage() {
		String imagePath = car.getCarPhoto();
		if (StringUtils.isEmpty(imagePath)) {
			return;
		}
		File file = new File(imagePath);
		if (file.exists()) {
			Bitmap bitmap = FileUtil.getBitmapFromSD(file, 1,
					imgPhoto.getWidth(), imgPhoto.getHeight());
			if (bitmap != null)
				imgPhoto.setImageBitmap(bitmap);
			else
				imgPhoto.setImageResource(R.drawable.image_empty);
		} else {
			ImageLoader.getInstance().displayImage(
					imagePath,
					imgPhoto,
					new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.image_loading)
							.showImageForEmptyUri(R.drawable.ic_add_car)
							.showImageOnFail(R.drawable.ic_add_car)
							.cacheInMemory(true).cacheOnDisk(true)
							.considerExifParams(true)
							.bitmapConfig(Bitmap.Config.RGB_565).build(),
					new SimpleImageLoadingListener() {
						// The listeners do nothing, so all feedback comes from the display
						// options.
						@Override
						public void onLoadingStarted(String imageUri,
								View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
						}
					});
		}
	}

	/**
	 * 提交数据
	 */
	private void postData() {

		// Checks run in the order name, plate (non-empty, then format via CarUtil.isCarLicence),
		// model label, colour; the first failure shows one toast and stops.
		String userName = editUserName.getText().toString().trim();
		if (StringUtils.isEmpty(userName)) {
			showMsg("称呼必须添写！");
			return;
		}

		String carNum = editCarNum.getText().toString().trim();
		if (StringUtils.isEmpty(carNum)) {
			showMsg("车牌号码必须添写!");
			return;
		}

		if (!CarUtil.isCarLicence(carNum)) {
			showMsg("车牌号格式错误!");
			return;
		}

		String carModel = txtCarModel.getText().toString().trim();
		if (StringUtils.isEmpty(carModel)) {
			showMsg("车型必须选择!");
			return;
		}

		String carColor = editColor.getText().toString().trim();
		if (StringUtils.isEmpty(carColor)) {
			showMsg("车颜色必须添写!");
			return;
		}

		// Without a user id, the entered data is dropped, the user is sent to LoginActivity and
		// this screen finishes.
		String userId = MyApplication.userId;
		if (!StringUtils.isEmpty(userId)) {
			postDataFromServer(getServerParams(userId));
		} else {
			showMsg(getResources().getString(R.string.login_again));
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 设置提交数据的服务器参数
	 */
	private AjaxParams getServerParams(String userId) {

		AjaxParams params = new AjaxParams();
		// Exactly one identifier is sent: the car id when editing, the user id when adding.
		if (isEditCar)
			params.put("id", car.getId());
		else
			params.put("userId", userId);

		try {
			// The photo is attached only when a new one was cropped; if the file cannot be opened
			// the trace is printed and the request continues without it.
			if (!StringUtils.isEmpty(filePath))
				params.put("carPhoto", new File(filePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		params.put("ownerName", editUserName.getText().toString().trim());
		params.put("plate", editCarNum.getText().toString().trim());
		// Brand and model come from the fields, not from the label text.
		params.put("brand", carProducer);
		params.put("model", carModel);
		params.put("color", editColor.getText().toString().trim());

		return params;
	}

	private void postDataFromServer(AjaxParams params) {

		FinalHttp fh = MyFinalHttp.newInstance(this);
		// When MyFinalHttp returns null, nothing is posted and no message is shown.
		if (fh != null) {
			fh.post(car != null ? NetAccessAddress.getEditCarUri()
					: NetAccessAddress.getAddCarUri(), params,
					new AjaxCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();

							// The dialog opened here is dismissed in both onSuccess and onFailure.
							progressDailog = ProgressDialog.show(
									AddCarActivity.this, "提示", "提交中，请稍等...");
						}

						@Override
						public void onSuccess(String t) {
							if (progressDailog != null)
								progressDailog.dismiss();

							executeResult(t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {

							if (progressDailog != null)
								progressDailog.dismiss();

							LogUtil.e(AddCarActivity.this, "errorNo:" + errorNo + ",strMsg:" + strMsg);

							showMsg(strMsg);
						}
					});
		}
	}

	/**
	 * 执行返回的结果
	 */
	private void executeResult(String result) {

		// Mode was fixed in onCreate, so the reply format matches the address chosen in
		// postDataFromServer.
		if (isEditCar) {
			executeEditCarResult(result);
		} else {
			executeAddCarResult(result);
		}
	}

	private void executeEditCarResult(String result) {

		// The edit reply is parsed as a String; null means a server error toast. Otherwise the
		// form values are copied into the same car object, and its photo is replaced only when a
		// new one was cropped.
		Object object = ServerJson.parseJson(this, result, String.class);
		if (object == null) {
			showMsg(getResources().getString(R.string.error_server));
		} else if (object instanceof String) {

			car.setBrand(carProducer);
			car.setOwnerName(editUserName.getText().toString().trim());
			if (!StringUtils.isEmpty(filePath))
				car.setCarPhoto(filePath);

			car.setCarPlate(editCarNum.getText().toString().trim());
			car.setModel(carModel);
			car.setColor(editColor.getText().toString().trim());

			// The cache is updated before the result is set, so the calling screen sees the new
			// values.
			saveEditCarToAppMemo(car);

			showMsg("修改车辆" + car.getCarPlate() + "信息成功！");
			
			Class<? extends Activity> requestActivityClass=MainActivity.class;
			
			switch (requestActivity) {
			case AppConstant.REQUEST_ACTIVITY_ADD_WASH_CAR_ORDER:// 由CarGridActivity请求
				requestActivityClass=CarGridActivity.class;
				break;
			default:
				break;
			}
			
			// The result code is ACTIVITY_EDIT_WASH_CAR_RESULT rather than RESULT_OK, so callers
			// must check for that constant.
			setActivityResult(
					AppConstant.ACTIVITY_EDIT_WASH_CAR_RESULT,
					car,
					requestActivityClass);
			finish();
		}
	}

	private void executeAddCarResult(String result) {

		// The add reply is parsed as the server's Car; the local cropped path then overrides its
		// photo, so the image can be shown without a download.
		Object object = ServerJson.parseJson(this, result, Car.class);
		if (object == null) {
			showMsg(getResources().getString(R.string.error_server));
		} else if (object instanceof Car) {

			Car car = (Car) object;
			showMsg("添加车辆" + car.getCarPlate() + "信息成功！");
			
			Class<? extends Activity> requestActivityClass=MainActivity.class;
			
			switch (requestActivity) {
			case AppConstant.REQUEST_ACTIVITY_ADD_WASH_CAR_ORDER:// 由CarGridActivity请求
				requestActivityClass=CarGridActivity.class;
				break;
			default:
				break;
			}
			
			if (!StringUtils.isEmpty(filePath))
				car.setCarPhoto(filePath);

			saveAddCarToAppMemo(car);
			setActivityResult(
					AppConstant.ACTIVITY_ADD_WASH_CAR_RESULT,
					car,
					requestActivityClass);
			
			finish();
		}
	}

	/**
	 * The intent's class is never started here; it only travels with the result, and the car is
	 * under the "car" extra.
	 */
	private void setActivityResult(int code, Car car,Class<? extends Activity> clazz) {
		Intent data = new Intent(this, clazz);
		data.putExtra("car", car);
		setResult(code, data);
	}

	/**
	 * Creates and registers the list if the cache has none, and removes every element equal to the
	 * car before appending, so repeated adds leave one entry.
	 */
	private void saveAddCarToAppMemo(Car car) {
		@SuppressWarnings("unchecked")
		List<Car> cars = (List<Car>) ((MyApplication) getApplication())
				.getMemCache("cars");
		if (cars == null) {
			cars = new ArrayList<Car>();
			((MyApplication) getApplication()).setMemCache("cars",
					cars);
		}

		Iterator<Car> it = cars.iterator();
		while (it.hasNext()) {
			Car c = it.next();
			if (car.equals(c))
				it.remove();
		}

		cars.add(car);
	}

	/**
	 * Works only when the list exists. It removes the first entry with the edited car's id, then
	 * appends the car, so the car moves to the end; if no id matched, the car is appended anyway.
	 */
	private void saveEditCarToAppMemo(Car car) {
		@SuppressWarnings("unchecked")
		List<Car> cars = (List<Car>) ((MyApplication) getApplication())
				.getMemCache("cars");
		if (cars != null) {
			Iterator<Car> it = cars.iterator();
			while (it.hasNext()) {
				Car c = it.next();
				if (this.car.getId().equals(c.getId())) {
					it.remove();
					break;
				}
			}

			cars.add(car);
		}
	}

	private void initView() {
		txtCarModel = (TextView) findViewById(R.id.car_model);
		imgPhoto = (ImageButton) findViewById(R.id.car_image);
		submit = (Button) findViewById(R.id.submit);

		editCarNum = (EditText) findViewById(R.id.car_num);
		editColor = (EditText) findViewById(R.id.car_color);
		editUserName = (EditText) findViewById(R.id.car_user_name);

		submit.setOnClickListener(this);
		txtCarModel.setOnClickListener(this);
		imgPhoto.setOnClickListener(this);

		String photo_dir = FileUtil.getImageDownloadDir(this);
		if (StringUtils.isEmpty(photo_dir)) {
			showMsg("存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}
	}

	/**
	 * 从相册或者相机中选择一张图片
	 */
	private void initPhoto() {
		// Bottom dialog; each button removes it before acting.
		mAvatarView = View.inflate(this, R.layout.choose_avatar, null);
		Button albumButton = (Button) mAvatarView
				.findViewById(R.id.choose_album);
		Button camButton = (Button) mAvatarView.findViewById(R.id.choose_cam);
		Button cancelButton = (Button) mAvatarView
				.findViewById(R.id.choose_cancel);

		albumButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DialogUtil.removeDialog(AddCarActivity.this); // 删除dialog
				try {
					// Any app handling image content may answer; when none exists the toast is
					// shown instead.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					startActivityForResult(intent, PHOTO_PICKED_WITH_DATA); // 本地图库
				} catch (ActivityNotFoundException e) {
					showMsg("没有找到照片");
				}
			}
		});

		camButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DialogUtil.removeDialog(AddCarActivity.this); // 删除dialog
				doPickPhotoAction();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DialogUtil.removeDialog(AddCarActivity.this);
			}
		});

		DialogUtil.showDialog(mAvatarView, Gravity.BOTTOM);
	}

	private void doPickPhotoAction() {
		// The camera path runs only with mounted external storage, because the photo is written to
		// a file there.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto(); // 用户点击了从照相机获取
		} else {
			showMsg("没有可用的存储卡");
		}
	}

	/**
	 * 拍摄照片
	 */
	protected void doTakePhoto() {
		try {
			// 保存照片
			fileName = "" + System.currentTimeMillis() + ".jpg";

			// 拍摄的照片存放的文件
			mCurrentPhotoFile = new File(PHOTO_DIR, fileName);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			// With EXTRA_OUTPUT the camera writes into this file, which is why the
			// CAMERA_WITH_DATA branch reads mCurrentPhotoFile rather than the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));

			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			// Any exception, including the lack of a camera app, gives this same toast.
			showMsg("未找到系统相机程序");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("photo_file", mCurrentPhotoFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled sub-screens are ignored, leaving the current photo and model unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case CAMERA_WITH_DATA:

			// 照相机程序返回的,再次调用图片剪辑程序去修剪
			LogUtil.d(AddCarActivity.class, "将要进行裁剪的图片的路径是 = "
					+ mCurrentPhotoFile.getPath());

			String currentFilePath = mCurrentPhotoFile.getPath();
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("PATH", currentFilePath);
			startActivityForResult(intent, CAMERA_CROP_DATA);
			break;
		case PHOTO_PICKED_WITH_DATA:

			// 调用相册返回
			Uri uri = data.getData();
			// The gallery URI is resolved to a file path, because CropImageActivity is given a
			// path, not a URI.
			currentFilePath = getPath(uri);
			if (!StringUtils.isEmpty(currentFilePath)) {
				intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("PATH", currentFilePath);
				startActivityForResult(intent, CAMERA_CROP_DATA);
			} else {
				showMsg("未在存储卡中找到这个文件");
			}
			break;
		case CAMERA_CROP_DATA:

			// 从剪切图片返回的数据
			String path = data.getStringExtra("PATH");
			LogUtil.d(AddCarActivity.class, "裁剪后得到的图片的路径是 = " + path);
			filePath = path;
			setCarPhoto();
			break;
		case CAR_MODEL_DATA:
			// Both picker values are replaced, and the label is rebuilt from them.
			carProducer = data.getStringExtra("car_producer");
			carModel = data.getStringExtra("car_model");

			setDataToView(carProducer + "  " + carModel);
			break;
		default:
			break;
		}
	}

	private void setCarPhoto() {

		// A path without "/" is treated as a numeric drawable id; a failed parse or a missing
		// resource falls back to image_empty. A path such as "/sdcard/a.jpg" is instead decoded
		// from storage, sized to 150 by 100 dp.
		if (filePath.indexOf("/") == -1) {
			try {
				int res = Integer.parseInt(filePath);
				imgPhoto.setImageDrawable(getResources().getDrawable(res));
			} catch (Exception e) {
				imgPhoto.setImageResource(R.drawable.image_empty);
			}
		} else {
			Bitmap bitmap = FileUtil.getBitmapFromSD(new File(filePath), 1,
					Dip2PxUtil.dpToPx(getResources(), 150),
					Dip2PxUtil.dpToPx(getResources(), 100));
			if (bitmap != null)
				imgPhoto.setImageBitmap(bitmap);
			else
				imgPhoto.setImageResource(R.drawable.image_empty);
		}
	}

	/**
	 * 查询图片的路径
	 */
	public String getPath(Uri uri) {
		String path = null;
		// Only URIs with an authority are looked up in MediaStore; otherwise, or when the provider
		// gives no cursor, no row or no data column, null is returned and the caller shows a
		// not-found message.
		if (!StringUtils.isEmpty(uri.getAuthority())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor == null ? -1 : cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// Only the first row is read, and only when the column exists.
			if (column_index != -1 && cursor.moveToFirst()) {
				path = cursor.getString(column_index);
			}
		}
		return path;
	}

	private void setDataToView(String data) {
		txtCarModel.setText("车型：" + data);
	}

	@Override
	public void onClick(View v) {
		// These ids are the three views registered in initView; other ids are ignored.
		switch (v.getId()) {
		case R.id.car_model:
			getCarModel();
			break;
		case R.id.car_image:
			initPhoto();
			break;
		case R.id.submit:
			postData();
			break;
		}
	}

	private void getCarModel() {
		// The picker answers under CAR_MODEL_DATA, which is handled in onActivityResult.
		Intent intent = new Intent(this, CarProducerActivity.class);
		startActivityForResult(intent, CAR_MODEL_DATA);
	}

	private void showMsg(String msg) {
		ToastUtil.showToast(this, msg);
	}

	@Override
	protected String getPageTitle() {
		
		// The title follows the same car-present test that selects edit mode.
		if(car!=null)
			return "修改车辆信息";
		else
			return "添加车辆信息";
	}

	@Override
	protected Drawable getTitlebarRightImage() {
		// No right-hand image is shown, and its listener does nothing.
		return null;
	}

	@Override
	public void onTitlebarRightListener(TitleBarView titleBarView) {
		
	}
}
