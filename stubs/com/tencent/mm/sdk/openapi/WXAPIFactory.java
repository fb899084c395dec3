// Stand-in for the legacy WeChat SDK (a billing/sign-in service; not served by any registry): stands in for the WeChat app too.
// sendReq(PayReq) answers as WeChat does: it starts <package>.wxapi.WXPayEntryActivity with the answer
// in extras; handleIntent reads them and calls onResp(PayResp). The answer is ERR_USER_CANCEL (unpaid)
// unless a test called setPayAnswer(ERR_OK) before the pay request; each request uses it up.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String EXTRA_ERR_CODE = "wxstub.payresp.errCode";
	private static String registeredAppId;
	private static int payAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;

	/** For tests: the errCode the next pay request is answered with (ERR_OK = paid). */
	public static void setPayAnswer(int errCode) {
		payAnswer = errCode;
	}

	/** For tests: the app id last given to registerApp. */
	public static String getRegisteredAppId() {
		return registeredAppId;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				String pkg = context.getPackageName();
				Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
						.putExtra(EXTRA_ERR_CODE, payAnswer);
				payAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
				if (!(context instanceof Activity)) {
					answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}
		};
	}
}
