/*
 * Collects a customer's evaluation of an order (three star ratings, like and dislike boxes, a
 * comment and up to four photos) and posts it to the server as a multipart request. Tapping the
 * grid's fifth cell opens an album-or-camera dialog. Either result goes to CropImageActivity, and
 * the cropped path that comes back is decoded into a thumbnail for the next grid slot and added to
 * the upload list. The submit button starts an AsyncTask that posts the order id, the ratings, the
 * comment and the FormFile array built in onActivityResult. It then reads a JSON reply and closes
 * the screen once a JSON reply is parsed.
 */
package com.garredex.watercar.cust.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.Toast;

import cn.garredex.util.DialogUtil;
import cn.garredex.util.FileUtil;
import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.cust.R;
import com.garredex.watercar.cust.adapter.EvaluationPhotoAdapter;
import com.garredex.watercar.cust.net.NetAccessAddress;
import com.garredex.watercar.cust.util.SocketHttpRequester;
import com.garredex.watercar.cust.views.TitleBarView;
import com.garredex.watercar.cust.vo.EvaluationResponseVo;
import com.garredex.watercar.cust.vo.FormFile;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserEvaluationActivity extends SecondBaseActivity implements RatingBar.OnRatingBarChangeListener,CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener{
	
	/**
	 * Holds five entries, built in setBitmap: four empty placeholders at indexes 0 to 3, then the
	 * add-photo image at index 4, the cell that onItemClick listens for.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();// 评价图片
	private CheckBox like_checkbox, dis_like_checkbox;
	private Button btn_wash_car;
	private RatingBar ratingBar_quality, ratingBar_speed, ratingBar_altitude;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;// 相册
	private static final int CAMERA_CROP_DATA = 3022;// 图片裁剪
	private static final int CAMERA_WITH_DATA = 3023;// 照相
	private View mAvatarView = null;
	private GridView assess_multi_photo_grid;
	/**
	 * Set by doTakePhoto just before the camera starts, and read again when CAMERA_WITH_DATA
	 * returns, because the camera writes to this file instead of returning data.
	 */
	private File mCurrentPhotoFile;
	/**
	 * Stays null when FileUtil reports no image directory.
	 */
	private File PHOTO_DIR = null;private int mWidth = 100;// 图片裁剪宽
	private int mHeight = 100;// 图片裁剪高
	private EvaluationPhotoAdapter adapter;
	private EditText tv_assess_content;
	private Bitmap mBitmap;
	/**
	 * Every cropped image path, in the order it was added; each successful crop rebuilds files
	 * from this list.
	 */
	private List<String> filepath = new ArrayList<String>();
	/**
	 * Next placeholder slot to fill, from 0 to 3; it wraps back to 0 after the fourth photo.
	 */
	private int selectIndex = 0;
	/**
	 * Null until the first successful crop, so a submit without photos passes null to
	 * SocketHttpRequester.post.
	 */
	private FormFile[] files;
	private String mFileName;
	private int size;
	/**
	 * Order id from the launching intent, sent as the "id" parameter.
	 */
	private String id;
	private String ordernumber;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userevaluation);
		
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		ordernumber = intent.getStringExtra("ordernumber");
		// 设置图片存储的路径
		String photo_dir = FileUtil.getImageDownloadDir(UserEvaluationActivity.this);
		if (StringUtils.isEmpty(photo_dir)) {
			showMsg("存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}
		// PHOTO_DIR is resolved first, so a later camera capture can build its output file inside
		// it.
		initeView();
	}
	
	private void initeView() {
		ratingBar_quality = (RatingBar) findViewById(R.id.ratingBar_quality);
		ratingBar_speed = (RatingBar) findViewById(R.id.ratingBar_speed);
		ratingBar_altitude = (RatingBar) findViewById(R.id.ratingBar_altitude);
		assess_multi_photo_grid = (GridView) findViewById(R.id.assess_multi_photo_grid);
		like_checkbox = (CheckBox) findViewById(R.id.like_checkbox);
		dis_like_checkbox = (CheckBox) findViewById(R.id.dis_like_checkbox);
		tv_assess_content = (EditText) findViewById(R.id.tv_assess_content);
		btn_wash_car = (Button) findViewById(R.id.btn_wash_car);
		btn_wash_car.setOnClickListener(this);
		// The placeholders must exist before the adapter is built, because the adapter receives
		// this same list and later changes reach the grid through set plus notifyDataSetChanged.
		setBitmap();
		adapter = new EvaluationPhotoAdapter(UserEvaluationActivity.this, bitmapList);
		initeCheckBox();
		initeRating_Bar();
		initeGridView();
	
		
	}
	
	private void setBitmap() {
		for (int i = 0; i < 4; i++) {
			bitmapList.add(drawableToBitmap(getResources().getDrawable(R.drawable.image_empty)));
		}
		bitmapList.add(drawableToBitmap(getResources().getDrawable(R.drawable.photo_add)));
	}

	
	private void initeGridView() {
		assess_multi_photo_grid.setAdapter(adapter);
		assess_multi_photo_grid.setOnItemClickListener(this);
	}
	

	private void initeCheckBox() {
		like_checkbox.setOnCheckedChangeListener(this);
		dis_like_checkbox.setOnCheckedChangeListener(this);
	}

	private void initeRating_Bar() {
		ratingBar_quality.setNumStars(5);
		ratingBar_speed.setNumStars(5);
		ratingBar_altitude.setNumStars(5);
		ratingBar_quality.setIsIndicator(false);
		ratingBar_speed.setIsIndicator(false);
		ratingBar_altitude.setIsIndicator(false);
		// Quality moves in half stars, but doInBackground casts every rating to int, so 3.5 is
		// sent as 3.
		ratingBar_quality.setStepSize(0.5f);
		ratingBar_speed.setStepSize(1f);
		ratingBar_altitude.setStepSize(1f);
		ratingBar_quality.setOnRatingBarChangeListener(this);
		ratingBar_speed.setOnRatingBarChangeListener(this);
		ratingBar_altitude.setOnRatingBarChangeListener(this);
	}

	@Override
	protected String getPageTitle() {
		return "评价";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onTitlebarRightListener(TitleBarView titlebar) {

	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		ratingBar.setRating(rating);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		buttonView.setChecked(isChecked);
	}
	


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Index 4 is the add-photo cell; the four image cells react to nothing.
		if (position==4) {
			getPhoto();
		}
		
	}
	/**
	 * 弹出对话框，提示用户选择相册或者相机
	 */
	private void getPhoto() {
		// 加载布局
		mAvatarView = View.inflate(this, R.layout.choose_avatar, null);
		Button albumButton = (Button) mAvatarView.findViewById(R.id.choose_album);
		Button camButton = (Button) mAvatarView.findViewById(R.id.choose_cam);
		Button cancelButton = (Button) mAvatarView.findViewById(R.id.choose_cancel);

		albumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button closes the chooser dialog first, so it is gone when the picker or
				// camera returns.
				DialogUtil.removeDialog(UserEvaluationActivity.this);
				try {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);// 外部选图片
				} catch (ActivityNotFoundException e) {
					showMsg("没有找到照片");
				}

			}
		});
		camButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.removeDialog(UserEvaluationActivity.this);
				doPickPhotoAction();// 拍照
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.removeDialog(UserEvaluationActivity.this);
			}
		});

		DialogUtil.showDialog(mAvatarView, Gravity.BOTTOM);
	}

	private void showMsg(String msg) {
		ToastUtil.showToast(UserEvaluationActivity.this, msg);
	}


	private void doPickPhotoAction() {

		// The camera's output file lives on external storage, so capture is refused unless it is
		// mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			showMsg("没有可用的存储卡");
		}
	}


	protected void doTakePhoto() {
		try {
			// A millisecond timestamp gives each capture its own file name.
			mFileName = System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			// With EXTRA_OUTPUT the camera saves the full image to this file, so the
			// CAMERA_WITH_DATA branch reads the path from mCurrentPhotoFile rather than from the
			// result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			showMsg("未找到系统相机程序");
		}
	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		// Cancelled or failed results are ignored, and the grid is left unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:
				Uri uri = mIntent.getData();
				// getPath returns null for a URI without an authority, and that null takes the
				// not-found branch below.
				String currentFilePath = getPath(uri);/* 由Uri取得文件路径 */
				if (!StringUtils.isEmpty(currentFilePath)) {
					Intent intent2 = new Intent(UserEvaluationActivity.this, CropImageActivity.class);
					intent2.putExtra("PATH", currentFilePath);
					// 剪切图片返回
					startActivityForResult(intent2, CAMERA_CROP_DATA);
				} else {
					showMsg("未在存储卡中找到这个文件");
				}
				break;
			case CAMERA_CROP_DATA:
				 String path = mIntent.getStringExtra("PATH");
				 // Decodes the crop scaled to mWidth by mHeight, which is 100 by 100.
				 mBitmap = FileUtil.getBitmapFromSD(new File(path), 1, mWidth, mHeight);
				String contenttype="application/json;charset=UTF-8";
				if (mBitmap!=null) {
					bitmapList.set(selectIndex, mBitmap);
					filepath.add(path);
				    selectIndex++;
				    // For example, after photos in slots 0, 1, 2 and 3, selectIndex reaches 4 and
				    // wraps to 0, so a fifth photo replaces the first thumbnail while its path is
				    // still added to filepath.
				    selectIndex = selectIndex>3?0:selectIndex;
				    files = new FormFile[filepath.size()];
				    for (int i = 0; i < filepath.size(); i++) {
				    	// Splits on runs of slashes and keeps the last piece as the upload file
				    	// name, so "/a//b/c.jpg" gives "c.jpg"; every file goes under the form
				    	// field "photos".
				    	String[] dateStrings = filepath.get(i).split("/+");
				    	File file = new File(filepath.get(i));
				    	FormFile fileDate = new FormFile(dateStrings[dateStrings.length-1], file, "photos", contenttype);
				    	files[i] = fileDate;
					}
				} else {
					// A failed decode appends a placeholder instead of filling a slot.
					bitmapList.add(drawableToBitmap(getResources().getDrawable(R.drawable.image_empty)));
				}
				adapter.notifyDataSetChanged();
				break;
			case CAMERA_WITH_DATA:
				// Both sources end at the same crop request, so the CAMERA_CROP_DATA branch
				// handles album and camera images alike.
				String currentFilePath2 = mCurrentPhotoFile.getPath();
				Intent intent = new Intent(UserEvaluationActivity.this, CropImageActivity.class);
				intent.putExtra("PATH", currentFilePath2);
				startActivityForResult(intent, CAMERA_CROP_DATA);
				break;
			default:
				break;
			}
		}
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
	
	public String getPath(Uri uri) {
		String path = null;
		// Only a URI with an authority is looked up in the media store, which resolves its DATA
		// column to a file path on the first row.
		if (!StringUtils.isEmpty(uri.getAuthority())) {
			String[] projection = { Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		}
		return path;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_wash_car:
			
			String evaluationmessage = tv_assess_content.getText().toString();
             
			// An empty comment blocks the upload, even if ratings or photos are set.
			if (StringUtils.isEmpty(evaluationmessage)) {
				Toast.makeText(UserEvaluationActivity.this, "您还没有添加评论信息！",Toast.LENGTH_SHORT).show();
			} else {
				new getDataFromServer().execute(evaluationmessage);
	         }
			    break;
		}
	}

	private class getDataFromServer extends AsyncTask<String, Integer, String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog can't be cancelled, so the user waits for onPostExecute to dismiss it.
			dialog = ProgressDialog.show(UserEvaluationActivity.this, null, "提交数据...", false,false);
		}

		@Override
		protected String doInBackground(String... param) {
			// On any exception the result stays empty, so onPostExecute finds no brace and shows
			// the failure toast.
			String result = "";
		    String evaluationmessage = param[0];
		    int quitystar = (int) ratingBar_quality.getRating();
		    int speedstar = (int) ratingBar_speed.getRating();
		    int atitudestar = (int) ratingBar_altitude.getRating();
		    // Both checkbox states are read here, but neither is put into params.
		    boolean like = like_checkbox.isChecked();
		    boolean dislike = dis_like_checkbox.isChecked();
		      Map<String, String> params= new HashMap<String, String>();
	          params.put("id", id);
			  params.put("quality", String.valueOf(quitystar));
			  params.put("speed", String.valueOf(speedstar));
			  params.put("attitude", String .valueOf(atitudestar));
			  params.put("comment", evaluationmessage);
	
	      try {
				result = SocketHttpRequester.post(NetAccessAddress.getEvaluationUri(), params,files);
			}catch (Exception e) {
				e.printStackTrace();
			}
	         return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog!=null&&dialog.isShowing()) {
				dialog.dismiss();
			}			
					// The reply may carry text before its JSON, so parsing starts at the first
					// brace.
					int index = result.indexOf("{");
					// No JSON came back (the upload failed): the screen stays, so the user can send again.
					if (index < 0) {
						Toast.makeText(UserEvaluationActivity.this, "评论失败!", Toast.LENGTH_SHORT).show();
						return;
					}
					// Cuts from the first brace up to, but not including, the last character of
					// the reply: for a 20-character reply with "{" at index 3, this is
					// substring(3, 19).
					String json = result.substring(index, result.length()-1);
					Gson gson = new Gson();
					EvaluationResponseVo vo = new EvaluationResponseVo();
					vo = gson.fromJson(json, EvaluationResponseVo.class);
					String res = vo.getResponse();
					// Success is recognised only by the response value "addCommentVo"; any other
					// value shows the server's error message.
					if ("addCommentVo".equals(res)) {
						Toast.makeText(UserEvaluationActivity.this, "评论成功!", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// Both outcomes close the screen once a reply has been parsed; only a
						// reply with no JSON keeps it open.
						Toast.makeText(UserEvaluationActivity.this, vo.getError().getMsg(), Toast.LENGTH_SHORT).show();
						finish();
					}
			}
		}
	

	@Override
	protected Drawable getTitlebarRightImage() {
		return null;
	}
	
}
