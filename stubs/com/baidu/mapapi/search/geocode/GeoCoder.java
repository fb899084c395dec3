// Stand-in for the Baidu map-search SDK (a geocoding service; not served by any registry): answers on the main thread.
// geocode: the point written in the address text as "lat,lng", else RESULT_NOT_FOUND (no places known).
// reverseGeoCode: the address "兰州市 lat,lng" of the point. Both results carry that address form.
// destroy: releases the search; no result is delivered after it.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoCoder {
	private static final Pattern POINT = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	private static String addressOf(LatLng p) {
		return String.format(Locale.US, "兰州市 %.6f,%.6f", p.latitude, p.longitude);
	}

	public void geocode(GeoCodeOption option) {
		Matcher m = POINT.matcher(option.address == null ? "" : option.address);
		LatLng p = m.matches() ? new LatLng(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))) : null;
		final GeoCodeResult r = new GeoCodeResult(p == null ? null : addressOf(p), p);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(r);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult r = new ReverseGeoCodeResult(addressOf(option.location), option.location);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(r);
				}
			}
		});
	}
}
