/*
 * Static helpers that encode a bitmap as PNG base64 text, decode such text back, and save a
 * downscaled PNG copy into the app cache directory.
 */
package org.calratia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片与 base64 互转、压缩
 */
public class BitmapUtil {

	/**
	 * PNG 编码后转为 base64，图片为空时返回 null
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * base64 转为图片，内容为空时返回 null
	 */
	public static Bitmap base64ToBitmap(String code) {
		if (code == null) {
			return null;
		}
		byte[] bytes = Base64.decode(code, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * 按比例缩小到 w*h 以内，存为缓存目录下的 PNG 文件
	 */
	public static File small(Context context, Bitmap bitmap, int w, int h) {
		// The scale fits both sides and never enlarges: 800x600 into 400x400 gives min(0.5, 0.667)
		// = 0.5, so 400x300, while a 200x100 image keeps scale 1. Each side is at least 1 pixel.
		float scale = Math.min(1f, Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight()));
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		// The millisecond timestamp gives each call a new file name unless two calls run in the
		// same millisecond.
		File file = new File(context.getCacheDir(), "small_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			small.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
