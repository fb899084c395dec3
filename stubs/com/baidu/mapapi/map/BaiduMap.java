// Stand-in for the Baidu map SDK (a map renderer; not served by any registry): the map of a MapView. It keeps what it
// is given (overlays in a list, the shown info window, the listeners, the centre) and draws nothing;
// MapView calls the map-click listener when tapped.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	/** Degrees covered by the whole width (longitude) and height (latitude) of the view. */
	static final double SPAN = 0.02;

	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private InfoWindow infoWindow;
	private LatLng center = new LatLng(36.061, 103.834);
	private float zoom = 12;
	private boolean myLocationEnabled;
	private MyLocationConfiguration myLocationConfiguration;
	private MyLocationData myLocationData;
	private OnMapClickListener mapClickListener;
	private OnMarkerDragListener markerDragListener;

	public void setMapStatus(MapStatusUpdate update) {
		if (update.center != null) {
			center = update.center;
		}
		zoom += update.zoomBy;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** A tap at (x, y) of a w x h view: the centre plus the offset from the middle, scaled by SPAN. */
	void tap(float x, float y, int w, int h) {
		if (mapClickListener != null && w > 0 && h > 0) {
			mapClickListener.onMapClick(new LatLng(center.latitude + (h / 2f - y) / h * SPAN,
					center.longitude + (x - w / 2f) / w * SPAN));
		}
	}
}
