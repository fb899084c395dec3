// Stand-in for the Baidu map SDK (a map renderer; not served by any registry): an image for a marker or info window: a drawable resource id or the view it was made from.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	private final int resourceId;
	private final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
