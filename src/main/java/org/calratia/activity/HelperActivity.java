/*
 * Shows the help page bundled in the app's assets in a WebView, under the shared title and side
 * menu.
 */
package org.calratia.activity;

import android.os.Bundle;
import android.webkit.WebView;

import org.calratia.R;

public class HelperActivity extends SuperFragmentActivity {
	WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helper);
		setTitle(R.string.menu_help);
		setMenu();

		web = (WebView) findView(R.id.web);
		web.loadUrl("file:///android_asset/helper/index.html");
	}
}
