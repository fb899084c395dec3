// Stand-in for the Baidu map SDK (a map renderer; not served by any registry): a plain View holding a BaiduMap;
// a tap (touch up) calls the map's click listener with the point under the finger (see BaiduMap.tap).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			map.tap(event.getX(), event.getY(), getWidth(), getHeight());
		}
		return true;
	}
}
