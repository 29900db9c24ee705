/*
 * Shows the about screen: it loads the setting_about layout, sets a fixed title and fills one text
 * view with a team line plus the app's version name from the package manager.
 */
package org.calratia.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import org.calratia.R;

public class AboutActivity extends SuperActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about);
		setTitle("关于钱大人");
		
		TextView about_text = (TextView) findView(R.id.about_text);
		
		// Fallback shown when the package lookup throws NameNotFoundException.
		String versionname = "1.0";
		try {
			versionname = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		about_text.setText("钱大人开发团队\n钱大人版本："+versionname);
	}
}
