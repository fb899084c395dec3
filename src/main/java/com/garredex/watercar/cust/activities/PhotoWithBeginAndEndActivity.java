/*
 * Shows the before-wash and after-wash photos of an order. initeView reads the two photo names
 * from the launching intent and prefixes each with its own base address from NetAccessAddress.
 * loadPhoto then either shows a local placeholder or lets Universal Image Loader fetch, cache and
 * display the image. The back key and the title bar's left action both just finish the screen.
 */
package com.garredex.watercar.cust.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.garredex.util.StringUtils;

import com.garredex.watercar.cust.R;
import com.garredex.watercar.cust.net.NetAccessAddress;
import com.garredex.watercar.cust.views.TitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PhotoWithBeginAndEndActivity extends SecondBaseActivity{
	private ImageView begin_photo;
	private ImageView end_photo;
	private String id;
	private String ordernumber;
	private ProgressDialog progressDialog;//显示加载view	
	private String beginurl;
	private String afterurl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_begin_end);
		initeView();
	}
	private void initeView() {
		begin_photo=(ImageView)findViewById(R.id.begin_photo);
		end_photo=(ImageView)findViewById(R.id.end_photo);
		Intent intent=getIntent();
		id=intent.getStringExtra("id");
		ordernumber=intent.getStringExtra("ordernumber");
		beginurl=intent.getStringExtra("beginurl");
		afterurl=intent.getStringExtra("afterurl");
		// The base address is prefixed only to a name, so a missing name reaches loadPhoto's empty
		// check as it is.
		loadPhoto(begin_photo,StringUtils.isEmpty(beginurl)?beginurl:NetAccessAddress.getBeginPhotoUrl()+beginurl);
		loadPhoto(end_photo,StringUtils.isEmpty(afterurl)?afterurl:NetAccessAddress.getAfterPhotoUrl()+afterurl);
	}
	/**
	 * 加载图片
	 * @param imageView
	 * @param imagaUrl
	 * 运用ImageLoader加载
	 */
	private void loadPhoto(ImageView imageView,String  imagaUrl) {
		// An empty or null url shows ic_my_photo directly and makes no request. A url that fails
		// to load shows image_empty instead, through the options below.
		if (StringUtils.isEmpty(imagaUrl)) {//为空
			imageView.setImageResource(R.drawable.ic_my_photo);
		} else {
			// ImageLoader is a process-wide singleton that must have been initialised with a
			// configuration before displayImage is called. The memory and disk cache flags let a
			// repeat visit for the same url reuse the stored bitmap.
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(imagaUrl,imageView, new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.image_empty)// 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.image_empty)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.image_empty)// 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
			.build(), new SimpleImageLoadingListener() {// 加载监听器
				// These listener callbacks and the progress callback are all empty, so a failed
				// load shows up only as the image_empty fallback.
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				}
			}, new ImageLoadingProgressListener() {//进度监听器
				@Override
				public void onProgressUpdate(String imageUri, View view,int current, int total) {
				}
			});
		}
	}//end for method 加载图片
	//点击事件
	@Override
	public void onClick(View v) {
	}
	@Override
	public void onTitlebarLeftListener(TitleBarView titlebar) {
		// The title bar's left action closes this screen, returning to the screen below it in the
		// task.
		finish();
	}	
	@Override
	public void onTitlebarRightListener(TitleBarView titlebar) {
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		boolean isOut=false;
		// Back finishes the screen and returns true to consume the key; other keys keep the
		// superclass handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			finish();
			isOut=true;
		}else
		{
			isOut=super.onKeyDown(keyCode, event);
		}
		return isOut;
	}	
	@Override
	protected String getPageTitle() {
		return "洗车前后照片";
	}
	@Override
	protected Drawable getTitlebarRightImage() {
		return null;
	}
}
