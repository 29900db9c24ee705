/*
 * Registers a new account by phone number with an SMS code. fetchma and register check the form
 * fields, then send the request on a worker thread. That thread posts the parsed JSON reply, or an
 * error code, to handler or handler_reg on the main thread. A successful code request disables the
 * fetch button and starts the task countdown; a successful registration stores a user holding the
 * returned token and moves to AskActivity.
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

import org.json.JSONObject;
import org.calratia.R;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.http.StateConfig;
import org.calratia.utils.SharedHelper;

public class RegisterActivity extends SuperActivity{

	Button btn_fetch;
	
	SharedHelper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register);
		this.setTitle(R.string.reg_title);
		btn_fetch = (Button) findView(R.id.btn_fetch);
		helper = new SharedHelper(this);
	}
	/**
	 * Seconds left before the fetch button is enabled again; task counts it down and resets it to
	 * 60 when done.
	 */
	int seconds = 60;
	
	/**
	 * 定时器
	 */
	Runnable task = new Runnable() {
		@Override
		public void run() {
			// Example: from 60 the first tick shows 59 and reschedules; the 60th tick reaches 0,
			// restores 60 and re-enables the button without rescheduling.
			seconds--;
			if(seconds <= 0){
				seconds = 60;
				btn_fetch.setText("重新获取");
				btn_fetch.setEnabled(true);
			}else{
				btn_fetch.setText("重新获取（"+seconds+"）");
				handler.postDelayed(this,1000);
			}
		}
	};
	
	/**
	 * 发送验证码
	 * @param view
	 */
	public void fetchma(View view){
		EditText editTextPhone = (EditText) findView(R.id.phone);
		String phone = editTextPhone.getEditableText().toString();
		// The number must be exactly eleven digits and nothing else; register applies the same
		// rule.
		if(!phone.matches("^\\d{11}$")){
			Toast.makeText(this, "请正确填写你的手机号码！", Toast.LENGTH_SHORT).show();
		}else{
			final Map<String,String> map = new HashMap<String,String>();
			map.put("phone", phone);
			new Thread() {
				@Override
				public void run() {
					// A failure (network or JSON) sends what 2 or 3 with no reply: the button stays
					// enabled and the handler shows the error.
					try {
						HttpService service = new HttpService();
						String content;
						content = service.get(HttpURL.PHONE_CODE, map);
						JSONObject obj = new JSONObject(content);
						System.out.println(obj.toString());
						Message msg = new Message();
						msg.obj = obj;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(e instanceof IOException ? 2 : 3);
					}
					
				}
			}.start();
		}
	}
	String acode;
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Messages for which showError returns true end here; the others carry the JSON reply
			// in obj.
			if(showError(msg)){
				return;
			}
			JSONObject obj = (JSONObject)msg.obj;
			try {
				String state = obj.getString("state");
				if(state.equals(StateConfig.STATE_10000)){
					btn_fetch.setEnabled(false);
					Toast.makeText(RegisterActivity.this, "验证码发送成功，请在10分钟内输入！", Toast.LENGTH_SHORT).show();
					// 只留一个倒计时：先停掉前一次请求的
					removeCallbacks(task);
					seconds = 60;
					postDelayed(task, 1000);
				}else{
					// Any non-success state shows the text mapped to it in StateConfig.STATE_MSG.
					String remsg = StateConfig.STATE_MSG.get(state);
					Toast.makeText(RegisterActivity.this, remsg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * 注册
	 * @param view
	 */
	public void register(View view){
		EditText editTextPhone = (EditText) findView(R.id.phone);
		EditText editTextYaoma = (EditText) findView(R.id.yaoma);
		EditText editTextPass = (EditText) findView(R.id.password);
		EditText editTextRepass = (EditText) findView(R.id.repassword);
		String phone = editTextPhone.getEditableText().toString();
		String yaoma = editTextYaoma.getEditableText().toString();
		String pass = editTextPass.getEditableText().toString();
		String repass = editTextRepass.getEditableText().toString();
		if(!phone.matches("^\\d{11}$")){
			Toast.makeText(this, "请正确填写你的手机号码！", Toast.LENGTH_SHORT).show();
		}else if(!pass.matches("^.{6,30}$")){
			Toast.makeText(this, "密码至少六个字符，小于30个字符", Toast.LENGTH_SHORT).show();
		}else if(!pass.equals(repass)){
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		}else{
			
			final Map<String,String> map = new HashMap<String,String>();
			map.put("phone", phone);
			map.put("pwd", pass);
			map.put("pwd2", repass);
			// A fixed token of 1 is posted with the form; the code field is sent as typed, even
			// empty, since register does not check it.
			map.put("token", "1");
			map.put("code", yaoma);
			new Thread() {
				@Override
				public void run() {
					try {
						HttpService service = new HttpService();
						String content = service.postForm(HttpURL.USER_REG, map);
						JSONObject obj = new JSONObject(content);
						Message msg = new Message();
						msg.obj = obj;
						handler_reg.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						handler_reg.sendEmptyMessage(e instanceof IOException ? 2 : 3);
					}
					
				}
			}.start();
		}
	}
	/**
	 * Starts empty; only the token is set on success before it is saved as the current user.
	 */
	BUser user = new BUser();
	Handler handler_reg = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(showError(msg)){
				return;
			}
			JSONObject obj = (JSONObject)msg.obj;
			try {
				String state = obj.getString("state");
				if(state.equals(StateConfig.STATE_10000)){
					String token = obj.getString("token");
					user.setToken(token);
					helper.putUser(user);
					// finish removes this screen, so Back does not return to the form.
					Intent intent = new Intent(RegisterActivity.this,AskActivity.class);
					startActivity(intent);
					finish();
				}else{
					String remsg = StateConfig.STATE_MSG.get(state);
					Toast.makeText(RegisterActivity.this, remsg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
}
