/*
 * Hosts the three main tabs, home, events and the user's own page, swapping fragments through
 * FragmentTabAdapter as the RadioGroup selection changes. The starting tab comes from the "index"
 * extra, defaulting to 0, and the tab-change callback keeps index current so onStart and recreate
 * can reselect it. Choosing the third tab asks MyMainFragment to refresh its car data. Pressing
 * back twice within a second closes every activity and ends the process, and finishing this
 * activity logs the user out.
 */
package com.garredex.watercar.cust.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.garredex.watercar.cust.R;
import com.garredex.watercar.cust.adapter.FragmentTabAdapter;
import com.garredex.watercar.cust.framents.EventsFragment;
import com.garredex.watercar.cust.framents.HomeFragment;
import com.garredex.watercar.cust.framents.MyMainFragment;
import com.garredex.watercar.cust.globe.MyApplication;
import com.garredex.watercar.cust.util.MyActivityManager;
import com.garredex.watercar.cust.views.TitleBarView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Description:首页Activity
 */
public class MainActivity extends BaseActivity implements FragmentTabAdapter.OnTabChangedListener {

    public NotificationManager mNotificationManager;
    FragmentTabAdapter tabAdapter;
    /**
     * Order matters: positions 0, 1 and 2 are the tab indexes, and position 2 is myFragment.
     */
    private List<Fragment> mNaviContents = new ArrayList<Fragment>();
    private RadioGroup mNavigation;
    /**
     * Current tab position, taken from the intent at creation and then from each tab change.
     */
    private int index;
    private Intent intent;
    /**
     * Kept in its own field so the tab callback can refresh it when tab 2 is chosen.
     */
    private MyMainFragment myFragment;
    private MyActivityManager mActivityManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mActivityManager = MyActivityManager.getInstance();
        mNavigation = (RadioGroup) findViewById(R.id.tabs_main);
        intent = getIntent();
        intent.getStringExtra("isLogin");
        index = intent.getIntExtra("index", 0);
        myFragment = new MyMainFragment();
        mNaviContents.add(new HomeFragment());
        mNaviContents.add(new EventsFragment());
        mNaviContents.add(myFragment);
        tabAdapter = new FragmentTabAdapter(this, mNaviContents, R.id.tab_content, mNavigation, index);
    }

    @Override
    protected void onStart() {
        System.out.println("onStart--------------");
        super.onStart();
        // The listener is attached and then called once by hand with the current index, so the
        // tab-2 refresh also runs whenever the screen comes back into view.
        tabAdapter.setOnTagChangedListener(this);
        tabAdapter.getOnTagChangedListener().OnTagCheckedChanged(mNavigation, index, index);
        mNavigation.getChildAt(index).setSelected(true);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void recreate() {
        super.recreate();
        mNavigation.getChildAt(index).setSelected(true);
    }

    /**
     * Time of the last back press that did not exit; it starts at 0, so the first press never
     * exits.
     */
    private long mLastBackupTime;

    @Override
    public void onBackPressed() {
        //一秒内再次按返回键时退出
        long curtime = System.currentTimeMillis();
        // Example: a press at t stores t; a press at t+800 satisfies t >= t-200 and exits, while
        // one at t+1500 only shows the toast again.
        if (mLastBackupTime >= curtime - 1000) {
            ImageLoader.getInstance().stop();
            mActivityManager.finishAllActivity();
            System.exit(0);
        } else {
            mLastBackupTime = curtime;
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        MyApplication application = (MyApplication) getApplication();
        // Finishing this activity logs the user out; a recreate() keeps the login.
        if (isFinishing()) application.logOut();
        super.onDestroy();
    }

    @Override
    protected String getPageTitle() {
        return "诚诚洗车";
    }

    @Override
    protected Drawable getTitlebarLeftImage() {
        return getResources().getDrawable(R.drawable.ic_location);
    }

    @Override
    protected Drawable getTitlebarRightImage() {
        return null;
    }

    @Override
    public void onTitlebarLeftListener(TitleBarView view) {

    }

    @Override
    public void onTitlebarRightListener(TitleBarView view) {

    }

    @Override
    protected String getTopLeftText() {
        // The left title text is the fixed city name returned by getLocation.
        return getLocation();
    }

    public String getLocation() {
        return "兰州";
    }

    @Override
    public void OnTagCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
        // Stored so onStart and recreate reselect this tab.
        this.index = index;
        if (index == 2) {
            myFragment.notifyCarDataSetChanged();
        }
    }

}
