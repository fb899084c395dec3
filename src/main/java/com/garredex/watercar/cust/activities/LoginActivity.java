/*
 * Signs a user in by phone number and SMS verification code, and fetches weather details to hand
 * on to MainActivity. Each server call goes through getDataFromServer, which picks the URL by
 * request type and routes the reply to executeLoginResult, executeVerifyCodeResult or
 * executeWeatherResult. A successful code request starts a background thread that posts one-second
 * ticks to mHandler, which counts mCountDownSecond down on the button label. A successful login
 * stores the user with saveUser, then marks the application as logged in, which reads mUser, and
 * finally opens MainActivity with the weather fields as extras. mHandler and mApplication are set
 * only in onStart, so the click paths rely on it having run.
 */
package com.garredex.watercar.cust.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.garredex.util.DateUtil;
import cn.garredex.util.LogUtil;
import cn.garredex.util.SharedPreferenceUtil;
import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.cust.R;
import com.garredex.watercar.cust.globe.GlobalParams;
import com.garredex.watercar.cust.globe.MyApplication;
import com.garredex.watercar.cust.net.MyFinalHttp;
import com.garredex.watercar.cust.net.NetAccessAddress;
import com.garredex.watercar.cust.util.ServerJson;
import com.garredex.watercar.cust.views.TitleBarView;
import com.garredex.watercar.cust.vo.User;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Description:登陆Activity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    // 登陆请求
    private static final int LOGIN = 0x01;
    // 获取验证码
    private static final int QUERY_CODE = 0x02;
    // 显示天气
    private static final int WEATHER = 0x03;
    // 登陆按钮
    private Button mBtnLogin;
    // 获取验证码按钮
    private Button mBtnIdentyCode;
    // 手机号码
    private EditText mEditViPhone;
    // 验证码
    private EditText mEditViValidateCode;
    // 用户信息
    private User mUser;
    public static final int LOGIN_IDENTIFYING_CODE = 1; // 以验证码方式登陆
    public static final int LOGIN_PHONE_PASSWORD = 2; // 以手机密码方式登陆
    public static final int LOGIN_USERNAME_PASSWORD = 3; // 以用户名密码方式登陆
    private String mWeather;// 天气
    private String mDate;// 日期
    private String mTempture;// 温度

    private String mWeatherImg;// 天气图标

    /**
     * Set in onStart only when the application object is a MyApplication; saveUser and setLogin do
     * nothing while it is null.
     */
    private MyApplication mApplication;

    /**
     * Message code for one countdown tick, handled by mHandler.
     */
    private static final int COUNT_DWON = 0x04;
    /**
     * Created in onStart on the main thread, so ticks posted from the countdown thread are handled
     * where the button may be changed.
     */
    private Handler mHandler;
    /**
     * Seconds left on the verification-code button; set by countDown and decremented only inside
     * mHandler on the main thread.
     */
    private int mCountDownSecond;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();

        MyApplication application = (MyApplication) getApplication();
        boolean islogin = application.isLogin();
        // A user who is already logged in is sent on to MainActivity, and this screen closes.
        if (islogin) {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 获取天气
        getDataFromServer(WEATHER, null);

        if (getApplication() instanceof MyApplication) {
            mApplication = (MyApplication) getApplication();

        }

        // A new handler is built on every onStart; the countdown thread reads mHandler at each
        // post, so ticks go to whichever handler is current.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case COUNT_DWON:

                        // The decrement happens here on the main thread. The worker thread only
                        // posts ticks, one more than the count, so that the last one resets the
                        // label and enables the button.
                        if (isTickerStopped()) {
                            mBtnIdentyCode.setText(getResources().getString(R.string.get_verify_code));
                            mBtnIdentyCode.setEnabled(true);
                        } else {
                            // Worked example: starting at 60, the first tick shows 59 and the
                            // sixtieth shows 00; the sixty-first finds 0 and resets the button.
                            mCountDownSecond = mCountDownSecond - 1;
                            mBtnIdentyCode.setText(getResources().getString(
                                    R.string.get_verify_code_again, dealTime(mCountDownSecond)));

                        }
                        break;
                }
                super.handleMessage(msg);
            }

        };

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by opening MainActivity on tab 0 with the login marker
        // extra, then closing this screen; every other key gets the default handling.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, MainActivity.class);
            intent.putExtra("index", 0);
            intent.putExtra("isLogin", "login");
            startActivity(intent);
            finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Binds both buttons to onClick and empties both inputs, so the screen always starts blank.
     */
    private void initView() {
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnIdentyCode = (Button) findViewById(R.id.btn_identify_code);
        mEditViPhone = (EditText) findViewById(R.id.edit_phone_number);
        mEditViValidateCode = (EditText) findViewById(R.id.edit_identifying_code);
        mBtnIdentyCode.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);

        mEditViPhone.setText("");
        mEditViValidateCode.setText("");

    }

    /**
     * 从服务器获取数据
     *
     * @param type   请求类型
     * @param params 请求参数
     */
    private void getDataFromServer(final int type, AjaxParams params) {
        // A null FinalHttp skips the request without any message; the URL stays null for any type
        // other than the three request codes.
        FinalHttp fh = MyFinalHttp.newInstance(this);
        String url = null;
        if (fh != null) {
            switch (type) {
                case LOGIN:
                    url = NetAccessAddress.getLoginUri();
                    break;
                case QUERY_CODE:
                    url = NetAccessAddress.getVerifyCodeUri();
                    break;

                case WEATHER:
                    url = NetAccessAddress.getWeatherUri();
                    break;
            }
            // The callback captures type so the reply is routed to the matching result handler;
            // the body is posted form-encoded with the global headers.
            fh.post(url, GlobalParams.getHeaders(), params, "application/x-www-form-urlencoded", new AjaxCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    // Only login and code requests show a blocking progress dialog; the weather
                    // request runs without one.
                    switch (type) {
                        case LOGIN:
                            mProgressDailog = ProgressDialog.show(LoginActivity.this, null, null);
                            break;
                        case QUERY_CODE:
                            mProgressDailog = ProgressDialog.show(LoginActivity.this, null, null);
                            break;
                    }
                }

                @Override
                public void onSuccess(String t) {
                    // Both outcomes dismiss the dialog first; a weather reply also dismisses
                    // whatever dialog is current, because the field is shared by all requests.
                    if (mProgressDailog != null) mProgressDailog.dismiss();
                    switch (type) {
                        case LOGIN:
                            executeLoginResult(LOGIN_IDENTIFYING_CODE, t);
                            break;

                        case QUERY_CODE:
                            executeVerifyCodeResult(t);
                            break;
                        case WEATHER:
                            executeWeatherResult(t);
                            break;
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    if (mProgressDailog != null) mProgressDailog.dismiss();
                    LogUtil.e(LoginActivity.this, "errorNo:" + errorNo + ",strMsg:" + strMsg);
                    // Weather failures are only logged; login and code failures also toast the
                    // library's error text.
                    if (type != WEATHER) showMsg(strMsg);
                }

            });

        }

    }

    private void showMsg(String strMsg) {
        ToastUtil.showToast(this, strMsg);
    }

    /**
     * Parses the reply into a User; null means the reply could not be used, and a User without an
     * id counts as a failed login. A valid user is saved before setLogin, which reads mUser, and
     * goHome runs last because it finishes the activity.
     */
    private void executeLoginResult(int LoginType, String data) {
        Object obj = ServerJson.parseJson(this, data, User.class);
        if (obj == null) {

            showMsg(getResources().getString(R.string.error_server));
        } else if (obj instanceof User) {

            User user = (User) obj;
            if (!StringUtils.isEmpty(user.getId())) {

                saveUser(user);
                setLogin(LoginType);
                goHome();
            } else {

                showMsg("用户信息获取出错，请稍后重试");
            }
        }
    }

    /**
     * A reply that parses to a String shows a notice and starts the 60-second countdown; a null
     * parse shows an error and leaves the button enabled.
     */
    private void executeVerifyCodeResult(String data) {
        Object obj = ServerJson.parseJson(this, data, String.class);
        if (obj == null) {
            showMsg("获取验证码出错，请稍后重试");
        } else if (obj instanceof String) {

            String result = (String) obj;
            if (result != null) {
                showMsg("请稍等，验证码将以短信方式发送到你的信箱中");
                countDown();

            }
        }
    }

    private void countDown() {
        // 60 one-second ticks, then one that enables the button; they stop early once this screen
        // is finishing.
        mCountDownSecond = 60;
        // Kept disabled until the final tick re-enables it, which blocks a second code request
        // while counting.
        mBtnIdentyCode.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs for tick 60 down to 0, giving 61 posts to match the handler's 60
                // decrements plus one reset; an interrupted sleep skips that tick's post.
                for (int tick = mCountDownSecond; tick >= 0 && !isFinishing(); tick--) {
                    try {
                        Thread.sleep(1000);
                        mHandler.sendEmptyMessage(COUNT_DWON);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private boolean isTickerStopped() {
        // Zero or below counts as stopped, so the handler resets the button instead of
        // decrementing further.
        return mCountDownSecond <= 0;
    }

    // 设置登陆成功标志
    private void setLogin(int loginType) {
        if (mApplication != null) {
            // mUser must already be set by saveUser; the phone is read again from the input field
            // rather than from the reply.
            mApplication.setLogin(LOGIN_IDENTIFYING_CODE, true, mUser.getId(), mEditViPhone.getText().toString().trim());
            // 设置登陆成功标志
            mApplication.setLogin();
            // 设置第一次登陆标志，为false
            mApplication.setIsFirstLogin();
        }
    }

    /**
     * Puts the user in the application's memory cache under "user" and in the static
     * MyApplication.userId; nothing is stored while mApplication is null, which also leaves mUser
     * unset.
     */
    private void saveUser(User user) {
        if (mApplication != null) {
            mApplication.setMemCache("user", user);
            mUser = user;
            MyApplication.userId = user.getId();
        }
    }

    /**
     * The weather extras are null when no weather reply has arrived yet.
     */
    private void goHome() {
        Intent i = new Intent(LoginActivity.this, MainActivity.class);
        i.putExtra("isLogin", "login");
        i.putExtra("temperature", mTempture);
        i.putExtra("weather", mWeather);
        i.putExtra("date", mDate);
        i.putExtra("temperature_img", mWeatherImg);
        startActivity(i);
        GlobalParams.setAnimation(this);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_identify_code:// 获取验证码
                queryValidCode();
                break;
                case R.id.btn_login: // 登录操作
                    //测试打印项目的包名
                    String packageName = this.getPackageName();
                    System.out.println("项目的包名是----------->" +packageName);
                    login();
                    break;
        }

    }

    private void queryValidCode() {
        // Empty is checked before format, so an empty field gets its own message; only a
        // well-formed phone sends the code request.
        String phone = mEditViPhone.getText().toString().trim();//手机号
        if (StringUtils.isEmpty(phone)) {
            showMsg("电话号码不能为空");
            return;
        } else if (!StringUtils.isMobileNo(phone)) {
            showMsg("输入的电话号码格式不正确");
            return;
        }

        getDataFromServer(QUERY_CODE, getServerParams(QUERY_CODE, phone));
    }

    private void login() {
        // Validation order is phone empty, code empty, then phone format; the code's own format is
        // not checked here.
        String phone = mEditViPhone.getText().toString().trim();//手机号
        String code = mEditViValidateCode.getText().toString().trim();//验证码

        if (StringUtils.isEmpty(phone)) {
            showMsg("电话号码不能为空");
            return;
        } else if (StringUtils.isEmpty(code)) {
            showMsg("验证码不能为空");
            return;
        } else if (!StringUtils.isMobileNo(phone)) {
            showMsg("输入的电话号码格式不正确");
            return;
        }
        getDataFromServer(LOGIN, getServerParams(LOGIN, phone, code));

    }

    /**
     * The varargs are positional: LOGIN needs phone then code, and any other type reads only the
     * phone, so callers must pass at least one value.
     */
    private AjaxParams getServerParams(int type, String... params) {

        AjaxParams paramters = new AjaxParams();
        if (type == LOGIN) {

            paramters.put("phone", params[0]);
            paramters.put("verficationCode", params[1]);
        } else {
            paramters.put("phone", params[0]);
        }

        return paramters;
    }

    /**
     * Left-pads a single character with a zero, e.g. "7" becomes "07"; longer strings such as "59"
     * pass unchanged.
     */
    private static String timeStrFormat(String time) {
        switch (time.length()) {
            case 1:
                time = "0" + time;
                break;

        }
        return time;
    }

    /**
     * Formats countdown seconds for the button label, e.g. 5 gives "05".
     */
    public static String dealTime(int second) {

        return timeStrFormat(String.valueOf(second));
    }

    @Override
    protected String getPageTitle() {
        return "手机登录";
    }

    @Override
    protected Drawable getTitlebarRightImage() {
        return null;
    }

    /**
     * Title bar taps are ignored on this screen.
     */
    @Override
    public void onTitlebarLeftListener(TitleBarView view) {

    }

    @Override
    public void onTitlebarRightListener(TitleBarView view) {

    }

    private void executeWeatherResult(String data) {
        // Cleared first so values from an earlier reply never mix with this one; a parse error
        // keeps whatever fields were read before the exception.
        mDate = "";
        mWeather = "";
        mTempture = "";
        mWeatherImg = "";

        if (!StringUtils.isEmpty(data)) {
            try {
                JSONObject jobj = new JSONObject(data);

                // weatherinfo is read as text and parsed as a second JSON object; a missing key
                // throws and lands in the catch.
                String weatherjson = jobj.getString("weatherinfo");
                if (!StringUtils.isEmpty(weatherjson)) {
                    JSONObject weatherobject = new JSONObject(weatherjson);
                    mDate = weatherobject.getString("date_y");
                    mWeather = weatherobject.getString("weather1");
                    mTempture = weatherobject.getString("temp1");
                    mWeatherImg = weatherobject.getString("img1");

                    // The parsed values are also kept in shared preferences under the reply's own
                    // key names.
                    SharedPreferenceUtil.putString(this, "date_y", mDate);
                    SharedPreferenceUtil.putString(this, "weather1", mWeather);
                    SharedPreferenceUtil.putString(this, "temp1", mTempture);
                    SharedPreferenceUtil.putString(this, "img1", mWeatherImg);

                } else {
                    // This early return also skips the date fallback, so mDate stays empty.
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached after a full parse, an empty reply or a parse error; an empty date is replaced
        // by the current time in yyyy-MM-dd HH:mm:ss form.
        if (StringUtils.isEmpty(mDate)) {
            mDate = DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        }
    }

}
