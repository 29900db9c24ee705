/*
 * First step of password recovery: it checks an 11-digit phone number, asks the server on a worker
 * thread to send a verification code, and then passes the phone and the typed code to
 * ForgetUpdatePassActivity. fetchma hands the server reply to handler as a Message whose what
 * value is 0 for parsed JSON, 2 for an I/O failure or 3 for unparsable text. On state 10000 the
 * handler disables btn_fetch and starts the task Runnable, which shares seconds and btn_fetch with
 * it. next never contacts the server; it only checks both fields and forwards them.
 */
package org.calratia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.calratia.R;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.http.StateConfig;

/**
 * 忘记密码第一步
 * 
 * @remark：输入要找回的手机号
 * 
 */
public class ForgetCapataActivity extends SuperActivity {
	/**
	 * Seconds left in the resend countdown; it is set back to 60 when the countdown ends and again
	 * before each new one starts.
	 */
	int seconds = 60;
	Button  btn_fetch;
	/**
	 * Ticks once per second on the main thread through handler and reposts itself until seconds
	 * reaches 0. Only then is the fetch button re-enabled.
	 */
	Runnable task = new Runnable() {
		@Override
		public void run() {
			seconds--;
			if (seconds <= 0) {
				seconds = 60;
				btn_fetch.setText("重新获取");
				btn_fetch.setEnabled(true);
			} else {
				btn_fetch.setText("重新获取（" + seconds + "）");
				handler.postDelayed(this, 1000);
			}
		}
	};;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_capata);
		setTitle(R.string.login_label_forgetpass);
		// handler and task both use btn_fetch, so it must be bound here before any code request
		// can come back.
		btn_fetch=(Button)findView(R.id.btn_fetch);
		
	}

	
	// 提交事件
	public void next(View view) {
		EditText editTextPhone = (EditText) findView(R.id.phone);
		String phone = editTextPhone.getEditableText().toString();

		// The phone must be exactly 11 digits and nothing else: "13800000000" passes, while ten
		// digits or a number with spaces is rejected.
		if (phone.matches("^\\d{11}$") == false) {
			Toast.makeText(this, "请正确填写你的手机号码！", Toast.LENGTH_SHORT).show();

		} else {

			// 验证码
			EditText editYaoMa = (EditText) findView(R.id.yaoma);
			String yaoma = editYaoMa.getText().toString();

			// trim() rejects a code made only of spaces, but the untrimmed text is what gets
			// forwarded.
			if (yaoma.trim().length() <= 0) {
				Toast.makeText(this, "请先输入获取的验证码！", Toast.LENGTH_SHORT).show();
			} else {
				// ForgetUpdatePassActivity.onCreate reads these two keys.
				Bundle bundle = new Bundle();
				bundle.putString("code", yaoma);
				bundle.putString("phone", phone);
				Intent intent = new Intent(this, ForgetUpdatePassActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		}
	}

	// 提交后结果处理
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The what values are the ones set by the worker thread in fetchma.
			switch (msg.what) {
			case 0:
				try {
					JSONObject json = (JSONObject) msg.obj;
					String state = json.getString("state");
					if (state.equals(StateConfig.STATE_10000)) {
						btn_fetch.setEnabled(false);
						Toast.makeText(ForgetCapataActivity.this, "验证码发送成功，请在10分钟内输入！",
								Toast.LENGTH_SHORT).show();
						// The first tick runs after one second and shows 59. A countdown still running from
						// an earlier request is stopped first, so only one runs.
						handler.removeCallbacks(task);
						seconds = 60;
						handler.postDelayed(task, 1000);
					} else {
						// Any other state is shown through its text in StateConfig.STATE_MSG,
						// looked up by the state string.
						Toast.makeText(ForgetCapataActivity.this,
								StateConfig.STATE_MSG.get(state),
								Toast.LENGTH_SHORT).show();

					}

				} catch (Exception ex) {
					// A reply with no "state" key ends up here and is only logged, so the user
					// sees no toast.
					ex.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(ForgetCapataActivity.this,
						R.string.gobal_url_error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(ForgetCapataActivity.this,
						R.string.gobal_intenet_error, Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				Toast.makeText(ForgetCapataActivity.this,
						R.string.gobal_data_error, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取验证码
	 * 
	 * @param view
	 */
	public void fetchma(View view) {
		EditText editTextPhone = (EditText) findView(R.id.phone);
		final String phone = editTextPhone.getEditableText().toString();

		if (phone.matches("^\\d{11}$") == false) {
			Toast.makeText(this, "请正确填写你的手机号码！", Toast.LENGTH_SHORT).show();
		} else {
			final Map<String, String> map = new HashMap<String, String>();
			map.put("phone", phone);
			map.put("c", "0");
			// The request runs off the main thread, and its result reaches the UI only through
			// handler, which runs on the main thread.
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						HttpService http = new HttpService();
						String content = http.get(HttpURL.PHONE_CODE, map);
						JSONObject json = new JSONObject(content);
						System.out.println(json.toString());
						msg.what = 0;
						msg.obj = json;
					} catch (IOException e) {
						msg.what = 2;
						e.printStackTrace();
					} catch (JSONException e) {
						msg.what = 3;
						e.printStackTrace();
					}
					// Whichever branch ran, exactly one message is sent per request.
					handler.sendMessage(msg);
				}
			}.start();
		}

	}
}
