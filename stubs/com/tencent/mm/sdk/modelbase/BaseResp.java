// Stand-in for the legacy WeChat SDK (a billing/sign-in service; not served by any registry): WeChat's answer.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	public String errStr;

	public abstract int getType();
}
