package org.calratia.activity;

import android.app.Activity;
import android.view.View;

/**
 * 普通界面的基类
 */
public class SuperActivity extends Activity {

	public View findView(int id) {
		return findViewById(id);
	}
}
