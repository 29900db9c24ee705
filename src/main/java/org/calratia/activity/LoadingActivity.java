/*
 * Shows a screen that plays the loading GIF drawable in a GifView and does nothing else.
 */
package org.calratia.activity;

import android.os.Bundle;

import com.ant.liao.GifView;

import org.calratia.R;

public class LoadingActivity extends SuperActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		GifView gif = (GifView) findView(R.id.loading);
		gif.setGifImage(R.drawable.loading);
	}
}
