// Stand-in for the legacy WeChat SDK (a billing/sign-in service; not served by any registry): command types.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
	public static final int COMMAND_PAY_BY_WX = 5;
}
