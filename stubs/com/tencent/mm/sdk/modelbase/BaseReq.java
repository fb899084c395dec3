// Stand-in for the legacy WeChat SDK (a billing/sign-in service; not served by any registry): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
