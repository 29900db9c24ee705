/*
 * Checks the WeChat helper, the WeChat callback activity and the loading screen. After each send,
 * the WeiXinFun request is read back from StandInWXAPI.lastRequest. The callback activity is
 * started with an errCode extra and must finish for each code tried. The loading GIF is checked by
 * advancing the main looper.
 */
package org.calratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.ant.liao.GifView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.StandInWXAPI;

import java.time.Duration;

import org.calratia.activity.AboutActivity;
import org.calratia.activity.LoadingActivity;
import org.calratia.http.HttpURL;
import org.calratia.wxapi.WXEntryActivity;
import org.calratia.wxapi.WeiXinFun;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing to WeChat, its callback screen, and the loading screen. */
public class ShareTest extends AppTest {

	@Test
	public void weiXinFunSendsWebPageWithThumbAndImageToTimeline() throws Exception {
		// The first share entry from the server supplies the copyfig and copyconnect values passed
		// to sendMsg.
		JSONObject share = Screens.api(HttpURL.SHARE_CONTENT + "?token=" + Screens.token("13800000001"))
				.getJSONArray("data").getJSONObject(0);
		Activity screen = Screens.open(AboutActivity.class);
		// AboutActivity supplies the Activity that WeiXinFun is built on.
		WeiXinFun wx = new WeiXinFun(screen);
		wx.sendMsg("标题", "描述", share.getString("copyfig"), share.getString("copyconnect"));
		SendMessageToWX.Req page = (SendMessageToWX.Req) StandInWXAPI.lastRequest;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, page.scene);
		assertEquals("标题", page.message.title);
		assertEquals("描述", page.message.description);
		// The copyconnect value must come back as the page link.
		assertEquals(share.getString("copyconnect"), ((WXWebpageObject) page.message.mediaObject).webpageUrl);
		assertNotNull(page.message.thumbData);

		wx.sendImage(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		SendMessageToWX.Req image = (SendMessageToWX.Req) StandInWXAPI.lastRequest;
		// Each send builds a new request, so lastRequest now holds the image share.
		assertNotSame(page, image);
		assertTrue(((WXImageObject) image.message.mediaObject).imageData.length > 0);
		assertNotNull(image.message.thumbData);
	}

	@Test
	public void callbackScreenReportsSuccessAndClosesOnEveryResponse() {
		// errCode -2 is the SDK's user-cancel code, so the screen closes without a toast.
		Intent cancelled = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("errCode", -2);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, cancelled).setup().get().isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
		// errCode 0 means success, so the screen closes and shows the timeline toast.
		Intent ok = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("errCode", 0);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, ok).setup().get().isFinishing());
		assertEquals("分享到朋友圈成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadingScreenPlaysTheLoadingGif() {
		LoadingActivity loading = Screens.open(LoadingActivity.class);
		GifView gif = (GifView) loading.findViewById(R.id.loading);
		Drawable first = gif.getDrawable();
		assertNotNull(first);
		// Advancing the main looper by 250 ms lets the GIF move to another frame, so the drawable
		// changes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertNotSame(first, gif.getDrawable());
	}
}
