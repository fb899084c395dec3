/*
 * Shows one wash reservation, passed in through the launching intent under the key "detail", and
 * lets the customer act on it. onCreate reads the ReservationVo, initeView binds the widgets and
 * click listeners, and then fillDate fills the text fields. fillDate hands the order's state
 * string to setLoadState, which draws a four-step progress strip and chooses which action buttons
 * show. The state is matched against the five label constants by exact string equality, so any
 * other text falls through to the fallback branches. onClick passes the order id and number on to
 * the cancel, photo and rating screens, or opens the dialer.
 */
package com.garredex.watercar.cust.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garredex.util.StringUtils;

import com.garredex.watercar.cust.R;
import com.garredex.watercar.cust.globe.Constants;
import com.garredex.watercar.cust.views.TitleBarView;
import com.garredex.watercar.cust.vo.ReservationVo;

/**
 * 预约订单的显示
 */
@SuppressLint("NewApi")
public class OrderDetailActivity extends SecondBaseActivity implements View.OnClickListener {
	/**
	 * Set once in onCreate before initeView runs; every later method reads it without a null
	 * check, so the launching intent must carry it.
	 */
	private ReservationVo detail;
	private TextView order_number;
	private TextView employer_number;
	private TextView book_order_time;
	private TextView car_number;
	private CheckBox inside_sample_wash;
	private CheckBox isDistriute;
	private TextView car_location;
	private TextView note;
	private ImageView book_state;
	private ImageView first_line;
	private ImageView send_order_state;
	private ImageView second_line;
	private ImageView is_begin_washwar;
	private ImageView three_line;
	private ImageView is_finish_washcar;
	private Button evaluate_user;
	private Button look_photo_with_begin_end;
	private ImageButton user_evaluation;
	private Button photo_begin_end;
	private String ordernumber;
	private String id;
	private TextView all_time;
	private TextView remind_time;
	/**
	 * These five labels are compared with equals against ReservationVo.getState(). The server's
	 * text must match them character for character, or the order lands in the fallback branches.
	 */
	private String BESPOKE="支付完成";
	private String DISTRIBUTE="派单完成";
	private String START_WASH_CAR="洗车开始";
	private String END_WASH_CAR="洗车结束";	
	private String ORDER_GOBACK_WITH_CUSTOMER="客户撤单";
	private ProgressDialog mProgressDailog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orderdetail);
		// Must run after setContentView and before initeView, because fillDate reads detail as
		// soon as the views are bound.
		detail = (ReservationVo) getIntent().getSerializableExtra("detail");
		initeView();
	}

	/**
	 * Binds every widget before fillDate runs, since fillDate and setLoadState write to all of
	 * them. Only four buttons get this activity as their click listener, matching the four cases
	 * in onClick.
	 */
	private void initeView() {
		all_time=(TextView)findViewById(R.id.all_time);//总时间或预计完成时间
		user_evaluation=(ImageButton)findViewById(R.id.user_evaluation);
		photo_begin_end=(Button)findViewById(R.id.photo_begin_end);
		order_number = (TextView) findViewById(R.id.order_number);
		employer_number = (TextView) findViewById(R.id.employer_number);
		book_order_time = (TextView) findViewById(R.id.book_order_time);
		car_number = (TextView) findViewById(R.id.car_number);
		car_location = (TextView) findViewById(R.id.car_location);
		remind_time=(TextView)findViewById(R.id.remind_time);
		inside_sample_wash = (CheckBox) findViewById(R.id.inside_sample_wash);
		isDistriute = (CheckBox) findViewById(R.id.isDistriute);
		note = (TextView) findViewById(R.id.note);
		book_state = (ImageView) findViewById(R.id.book_state);
		first_line = (ImageView) findViewById(R.id.first_line);
		send_order_state = (ImageView) findViewById(R.id.send_order_state);
		second_line = (ImageView) findViewById(R.id.second_line);
		is_begin_washwar = (ImageView) findViewById(R.id.is_begin_washwar);
		three_line = (ImageView) findViewById(R.id.three_line);
		is_finish_washcar = (ImageView) findViewById(R.id.is_finish_washcar);
		evaluate_user = (Button) findViewById(R.id.evaluate_user);
		look_photo_with_begin_end = (Button) findViewById(R.id.look_photo_with_begin_end);
		look_photo_with_begin_end.setOnClickListener(this);
		evaluate_user.setOnClickListener(this);
		photo_begin_end.setOnClickListener(this);
		user_evaluation.setOnClickListener(this);
		fillDate();
	}
	private void fillDate() {		
		order_number.setText(StringUtils.isEmpty(detail.getOrderNo())?"暂无数据":detail.getOrderNo());
		// The check tests getEmployeeId()==0 but displays getEmployeeNumber(), so an order with
		// employee id 0 shows the placeholder whatever the number field holds.
		employer_number.setText(detail.getEmployeeId()==0?"暂无数据":String.valueOf(detail.getEmployeeNumber()));
		book_order_time.setText(StringUtils.isEmpty(detail.getReservationTime())?"暂无数据":detail.getReservationTime());
		car_number.setText(StringUtils.isEmpty(detail.getCarNumber())?"暂无数据":detail.getCarNumber());
		car_location.setText(StringUtils.isEmpty(detail.getWaterAddress())?"暂无数据":detail.getWaterAddress());
		// The checkboxes are ticked only when the field equals "是" exactly; null or any other text
		// leaves them unchecked.
		inside_sample_wash.setChecked("是".equals(detail.getSimpleWater()));
		isDistriute.setChecked("是".equals(detail.getDisturb()));
		note.setText(StringUtils.isEmpty(detail.getNote())?"暂无数据":detail.getNote());
		String state=detail.getState();
		final String comment=detail.getComment();
		// A non-empty comment disables the rate button and sets its background alpha to 80 of 255,
		// about 31% opaque. Whether the button is shown at all is decided later in setLoadState.
		if(!StringUtils.isEmpty(comment)){
			evaluate_user.setEnabled(false);
	        evaluate_user.setClickable(false);  
	        evaluate_user.getBackground().setAlpha(80); //设置按钮的透明度，范围为0~255
		}
		
		// Chooses the label and value of the time row from the state. A finished wash shows total
		// time, paid or dispatched shows expected completion, and started shows the start time.
		// Any other state, including the cancelled one, hides both views.
		if(END_WASH_CAR.equals(state)){//洗车结束显示总时间		
		  all_time.setText("总用时间:");
	      remind_time.setText(StringUtils.isEmpty(detail.getUseTotalTime())?"暂无数据":detail.getUseTotalTime());
		}else if(DISTRIBUTE.equals(state) || BESPOKE.equals(state)){//派单完成或支付完成显示预计完成时间
			all_time.setText("预计完成时间:");
		    remind_time.setText(StringUtils.isEmpty(detail.getExpectedCompletionTime())?"暂无数据":detail.getExpectedCompletionTime());
		}else if(START_WASH_CAR.equals(state)){//洗车开始显示洗车时间
			all_time.setText("洗车开始时间:");
			remind_time.setText(StringUtils.isEmpty(detail.getWaterStart())?"暂无数据":detail.getWaterStart());
		}else{			
			remind_time.setVisibility(View.GONE);
			all_time.setVisibility(View.GONE);
		}
		// Runs after the comment check. setLoadState only changes visibility, so a rate button
		// disabled above stays disabled when END_WASH_CAR makes it visible.
		setLoadState(state);
	}
	/**
	 * Draws four step icons joined by three lines. Steps up to the current one get success images,
	 * the line leading to the next step gets line_fail, and lines after that get line_empty; for
	 * example, DISTRIBUTE gives book and send success, first line success, second line fail, third
	 * line empty. A button that a branch does not touch keeps its layout visibility, so
	 * look_photo_with_begin_end is made visible only under END_WASH_CAR.
	 */
	private void setLoadState(String state) {
		if(BESPOKE.equals(state)){
			book_state.setImageResource(R.drawable.book_success); 
			first_line.setImageResource(R.drawable.line_fail); 
			send_order_state.setImageResource(R.drawable.send_order_fail); 
			second_line.setImageResource(R.drawable.line_empty); 
			is_begin_washwar.setImageResource(R.drawable.wash_car_begin_fail); 
			three_line.setImageResource(R.drawable.line_empty); 
			is_finish_washcar.setImageResource(R.drawable.wash_car_end_fail); 
			evaluate_user.setVisibility(View.GONE);
			// Only the paid state shows photo_begin_end, which onClick routes to RetreatActivity,
			// together with the dial button.
			photo_begin_end.setVisibility(View.VISIBLE);
			user_evaluation.setVisibility(View.VISIBLE);
		}else if(DISTRIBUTE.equals(state)){
			book_state.setImageResource(R.drawable.book_success); 
			first_line.setImageResource(R.drawable.line_success); 
			send_order_state.setImageResource(R.drawable.send_oorder_success); 
			second_line.setImageResource(R.drawable.line_fail); 
			is_begin_washwar.setImageResource(R.drawable.wash_car_begin_fail); 
			three_line.setImageResource(R.drawable.line_empty); 
			is_finish_washcar.setImageResource(R.drawable.wash_car_end_fail); 
			evaluate_user.setVisibility(View.GONE);
			photo_begin_end.setVisibility(View.GONE);
		}else if(START_WASH_CAR.equals(state)){
			book_state.setImageResource(R.drawable.book_success); 
			first_line.setImageResource(R.drawable.line_success); 
			send_order_state.setImageResource(R.drawable.send_oorder_success); 
			second_line.setImageResource(R.drawable.line_success); 
			is_begin_washwar.setImageResource(R.drawable.wash_car_begin_success); 
			three_line.setImageResource(R.drawable.line_fail); 
			is_finish_washcar.setImageResource(R.drawable.wash_car_end_fail); 
			evaluate_user.setVisibility(View.GONE);
			photo_begin_end.setVisibility(View.GONE);
		}else if(END_WASH_CAR.equals(state)){
			book_state.setImageResource(R.drawable.book_success); 
			first_line.setImageResource(R.drawable.line_success); 
			send_order_state.setImageResource(R.drawable.send_oorder_success); 
			second_line.setImageResource(R.drawable.line_success); 
			is_begin_washwar.setImageResource(R.drawable.wash_car_begin_success); 
			three_line.setImageResource(R.drawable.line_success); 
			is_finish_washcar.setImageResource(R.drawable.wash_car_end_success); 
			evaluate_user.setVisibility(View.VISIBLE);
			look_photo_with_begin_end.setVisibility(View.VISIBLE);
			photo_begin_end.setVisibility(View.GONE);
			user_evaluation.setVisibility(View.VISIBLE);
		}else if(ORDER_GOBACK_WITH_CUSTOMER.equals(state)){//撤单
			book_state.setImageResource(R.drawable.book_fail); 
			first_line.setImageResource(R.drawable.line_empty); 
			send_order_state.setImageResource(R.drawable.send_order_fail); 
			second_line.setImageResource(R.drawable.line_empty); 
			is_begin_washwar.setImageResource(R.drawable.wash_car_begin_fail); 
			three_line.setImageResource(R.drawable.line_empty); 
			is_finish_washcar.setImageResource(R.drawable.wash_car_end_fail); 
			evaluate_user.setVisibility(View.GONE);
			photo_begin_end.setVisibility(View.GONE);		
		} else {//其他状态
			book_state.setImageResource(R.drawable.book_success); 
			first_line.setImageResource(R.drawable.line_fail); 
			send_order_state.setImageResource(R.drawable.send_order_fail); 
			second_line.setImageResource(R.drawable.line_empty); 
			is_begin_washwar.setImageResource(R.drawable.wash_car_begin_fail); 
			three_line.setImageResource(R.drawable.line_empty); 
			is_finish_washcar.setImageResource(R.drawable.wash_car_end_fail); 
			evaluate_user.setVisibility(View.GONE);
			photo_begin_end.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		// The base class sees every click first; the switch below then handles only this screen's
		// four button ids.
		super.onClick(v);
		switch (v.getId()) {
		// Opens RetreatActivity with the order's id and number under the keys "id" and
		// "ordernumber"; the photo and rating cases send the same two keys.
		case R.id.photo_begin_end://撤单
			Intent intent=new Intent();
			intent.setClass(OrderDetailActivity.this,RetreatActivity.class);
			intent.putExtra("id", detail.getId());
			intent.putExtra("ordernumber", detail.getOrderNo());
			startActivity(intent);
			break;
		case R.id.user_evaluation://打电话
			String telephone=detail.getPhone();
			// ACTION_DIAL only opens the dialer with the number filled in and needs no call
			// permission; a null phone becomes "tel:", so the dialer opens with no number.
			Intent intent_telephone=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+(telephone==null?"":telephone)));
			startActivity(intent_telephone);
			break;
		case R.id.look_photo_with_begin_end://前后照片
			Intent begin=new Intent();
			begin.setClass(OrderDetailActivity.this,PhotoWithBeginAndEndActivity.class);
			begin.putExtra("id", detail.getId());
			begin.putExtra("ordernumber", detail.getOrderNo());
			// Only the stored photo names are passed here; PhotoWithBeginAndEndActivity adds the
			// base addresses.
			begin.putExtra("beginurl", detail.getBeforeWashCarPhoto());
			begin.putExtra("afterurl", detail.getAfterWashCarPhoto());
			startActivity(begin);
			break;
		case R.id.evaluate_user://评价
			Intent user_evaluate=new Intent();
			user_evaluate.setClass(OrderDetailActivity.this,UserEvaluationActivity.class);
			user_evaluate.putExtra("id", detail.getId());
			user_evaluate.putExtra("ordernumber", detail.getOrderNo());
			startActivity(user_evaluate);
			break;
		default:
			break;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens WashCarMainActivity after setting Constants.index to 1, and returns true
		// without calling super, so the base back handling does not run. Other keys go to the
		// superclass.
		boolean isOut = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(OrderDetailActivity.this, WashCarMainActivity.class);
			Constants.index = 1;
			startActivity(intent);
		} else {
			isOut = super.onKeyDown(keyCode, event);
		}
		return isOut;
	}
	@Override
	protected String getPageTitle() {
		return "订单详情";
	}
	@Override
	protected Drawable getTitlebarRightImage() {
		return null;
	}
	@Override
	public void onTitlebarRightListener(TitleBarView titlebar) {
	}
}
