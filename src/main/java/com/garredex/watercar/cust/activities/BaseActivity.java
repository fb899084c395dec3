/*
 * Base for the app's screens: it removes the window title, registers each created activity with
 * MyActivityManager, and rebuilds the custom TitleBarView on every resume. The title bar is filled
 * from values subclasses supply, with a title and right image they must give and a left image and
 * text they may change. It also holds mProgressDailog, which subclasses show during requests and
 * which is dismissed when the screen is destroyed.
 */
package com.garredex.watercar.cust.activities;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.garredex.watercar.cust.R;
import com.garredex.watercar.cust.listener.TitlebarListener;
import com.garredex.watercar.cust.model.TitlebarModel;
import com.garredex.watercar.cust.util.MyActivityManager;
import com.garredex.watercar.cust.views.TitleBarView;

/**
 * 
 * 应用基类Activity
 * 
 * 
 */

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, TitlebarListener {
    protected final String TAG = "BaseActivity";
    protected ProgressDialog mProgressDailog;
    private MyActivityManager mActivityManager;
    protected TitlebarModel model;
    // 标题栏
    protected TitleBarView titlebar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mActivityManager = MyActivityManager.getInstance();
        mActivityManager.pushOneActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Done on resume, after the subclass has set its layout, so findViewById can find the
        // title bar, and overridden values are read again each time.
        initeTitlebar();
    }

	/**
     * 工具栏的初始化
     */
    private void initeTitlebar() {
        // Looked up once; a layout without R.id.titlebar leaves it null, and the title setup is
        // skipped.
        if(null==titlebar){
            titlebar = (TitleBarView)findViewById(R.id.titlebar);
        }

        if(null!=titlebar){
            // Visibility is set before the model is bound; subclasses can override this to change
            // it.
            setTitlebarRightViewVisible();
            model = new TitlebarModel();
            model.leftimage = getTitlebarLeftImage();
            model.rightimage = getTitlebarRightImage();
            model.middletext = getPageTitle();
            model.lefttext = getTopLeftText();
            titlebar.bind(model);
            titlebar.setListener(this);
        }
    }

    /**
     * 左侧按钮的文字（默认为空，子类重写为具体的内容）
     */
    protected String getTopLeftText() {
        return "";
    }

    /**
     * 设置左标题栏的背景图片（默认为返回图片，子类重写该方法为其他图片）
     * 
     */
    protected Drawable getTitlebarLeftImage() {
        return getResources().getDrawable(R.drawable.goback_top);
    }

    /**
     * 设置标题栏右侧视图为可见，子类可重写
     */
    protected void setTitlebarRightViewVisible(){
        titlebar.setTitlebarRightViewVisible(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing when the screen closes during a request, so it does not
        // outlive its window.
        if (mProgressDailog != null) {
            mProgressDailog.dismiss();
        }
    }

    /**
     * 获取页面标题
     * 
     * @return
     */
    protected abstract String getPageTitle();

    /**
     * 获取页面右图标
     * 
     * @return
     */
    protected abstract Drawable getTitlebarRightImage();

}
