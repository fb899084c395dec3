package com.garredex.watercar.cust.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.garredex.watercar.cust.R;
import com.garredex.watercar.cust.views.TitleBarView;

/**
 * 洗车温馨提示。确定把收到的地点、时间、区域和坐标交给服务协议页，取消关闭本页。
 */
public class CarServiceTipActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_service_tip);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			Intent intent = new Intent(this, CarServiceAgreementActivity.class);
			intent.putExtra("car_wash_place",
					getIntent().getStringExtra("car_wash_place"));
			intent.putExtra("car_wash_time",
					getIntent().getStringExtra("car_wash_time"));
			intent.putExtra("car_region",
					getIntent().getStringExtra("car_region"));
			intent.putExtra("latitude",
					getIntent().getDoubleExtra("latitude", 0.0));
			intent.putExtra("longitude",
					getIntent().getDoubleExtra("longitude", 0.0));
			startActivity(intent);
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected String getPageTitle() {
		return null;
	}

	@Override
	protected Drawable getTitlebarRightImage() {
		return null;
	}

	@Override
	public void onTitlebarRightListener(TitleBarView titlebar) {
	}

	@Override
	public void onTitlebarLeftListener(TitleBarView titlebar) {
	}
}
