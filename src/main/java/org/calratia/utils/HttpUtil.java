/*
 * Fetches an image over HTTP. getImage opens the stream and returns null on IOException. getBitmap
 * decodes and closes that stream, returning null when it could not be opened or could not be
 * decoded.
 */
package org.calratia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片
 */
public class HttpUtil {

	/**
	 * 打开图片地址的输入流，失败时返回 null
	 */
	public static InputStream getImage(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each wait up to 5000 ms; the call blocks, so it must run off the
			// main thread.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			return conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 下载并解码图片，失败时返回 null
	 */
	public static Bitmap getBitmap(String url) {
		InputStream is = getImage(url);
		if (is == null) {
			return null;
		}
		Bitmap bit = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bit;
	}
}
