// Stand-in for the Baidu location SDK (a device position; not served by any registry): request options (accepted, not used).
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
