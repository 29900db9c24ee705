/* Stand-in for the outside library WeChat Open SDK (not served by any registry): only the members this app calls. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * IWXAPI without a WeChat app: sent requests are kept in {@link #lastRequest}, and handleIntent
 * turns an int extra "errCode" into a response (no extra means an incoming request).
 */
public class StandInWXAPI implements IWXAPI {
	/** The request most recently passed to sendReq, by any instance. */
	public static volatile BaseReq lastRequest;

	private String appId;
	private boolean registered;

	public StandInWXAPI(Context context, String appId, boolean checkSignature) {
		this.appId = appId; // context and signature checking are not needed without WeChat
	}

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		registered = true;
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		lastRequest = req;
		return registered;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || handler == null) return false;
		if (intent.hasExtra("errCode")) {
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_OK);
			handler.onResp(resp);
		} else {
			handler.onReq(new BaseReq());
		}
		return true;
	}
}
