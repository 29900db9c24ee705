/*
 * Base for plain screens. findView wraps findViewById, and showError turns a failed-request
 * Message into a short toast.
 */
package org.calratia.activity;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import org.calratia.R;

/**
 * 普通界面的基类
 */
public class SuperActivity extends Activity {

	public View findView(int id) {
		return findViewById(id);
	}

	/**
	 * what 2 (网络错误) 或 3 (数据错误)：请求失败，提示用户
	 */
	boolean showError(Message msg) {
		if (msg.what == 2 || msg.what == 3) {
			// what 2 picks the network-error text and 3 the data-error text; returning true tells
			// the caller the message is handled.
			Toast.makeText(this, msg.what == 2 ? R.string.gobal_intenet_error : R.string.gobal_data_error, Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
}
