// Stand-in for the Baidu map SDK (a map renderer; not served by any registry): makes MapStatusUpdates.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate zoomBy(float amount) {
		return new MapStatusUpdate(null, amount);
	}

	public static MapStatusUpdate newLatLng(LatLng center) {
		return new MapStatusUpdate(center, 0);
	}
}
