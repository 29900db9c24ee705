/*
 * Shares to the WeChat timeline. The constructor creates and registers the API client. sendImage
 * and sendMsg each build a media message with a 100x100 PNG thumbnail, and send wraps that message
 * in a request for the timeline scene.
 */
package org.calratia.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import org.calratia.utils.HttpUtil;

/**
 * 分享到微信朋友圈：图片或网页
 */
public class WeiXinFun {
	private static final String APPID = "YOUR_WECHAT_APP_ID";
	private static final int THUMB_SIZE = 100;
	private IWXAPI api;

	public WeiXinFun(Activity activity) {
		api = WXAPIFactory.createWXAPI(activity, APPID, false);
		api.registerApp(APPID);
	}

	public void sendImage(Bitmap bitmap) {
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
		msg.thumbData = thumb(bitmap);
		send("img", msg);
	}

	/**
	 * 分享网页，imageUrl 的图片作缩略图
	 */
	public void sendMsg(String title, String description, String imageUrl, String pageUrl) {
		WXWebpageObject web = new WXWebpageObject();
		web.webpageUrl = pageUrl;
		WXMediaMessage msg = new WXMediaMessage(web);
		msg.title = title;
		msg.description = description;
		// Downloads on the calling thread, so sendMsg must be called off the main thread; a failed
		// download sends the page without a thumbnail.
		Bitmap bitmap = HttpUtil.getBitmap(imageUrl);
		if (bitmap != null) {
			msg.thumbData = thumb(bitmap);
		}
		send("webpage", msg);
	}

	private void send(String type, WXMediaMessage msg) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The type prefix plus the current milliseconds gives each request its own transaction id,
		// for example "webpage" followed by the time.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	private static byte[] thumb(Bitmap bitmap) {
		// Stretched to a 100x100 square whatever the source's aspect ratio.
		Bitmap small = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		small.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}
}
