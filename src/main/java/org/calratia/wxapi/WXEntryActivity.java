/*
 * Receives callbacks from WeChat: onCreate builds an IWXAPI client, registers the app ID and hands
 * the launching intent to the SDK, which calls onReq or onResp on this activity. onResp logs the
 * result code, shows a toast only on success, then closes the activity.
 */
package org.calratia.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private static final String APPID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APPID,false);
		api.registerApp(APPID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		System.out.println("req");
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println(resp.errCode);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			System.out.println("验证失败");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			System.out.println("用户取消");
			break;
		case BaseResp.ErrCode.ERR_OK:
			Toast.makeText(this, "分享到朋友圈成功!",Toast.LENGTH_SHORT).show();
			System.out.println("ok");
			break;
		default:
			break;
		}
		// Runs for every result code, including unlisted ones, so the activity always closes after
		// a response.
		finish();
	}
}
