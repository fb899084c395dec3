package com.garredex.watercar.cust.globe;

import com.garredex.watercar.cust.vo.WashTicketInfo;

/**
 * 页面间传递的状态
 */
public class Constants {

	/** WashCarMainActivity 要显示的标签页 */
	public static int index;

	/** 通过“立即使用”选中的洗车券 */
	public static WashTicketInfo info;
}
