/*
 * Changes the password. editpass checks the three fields, then posts the token with the old and
 * new passwords on a worker thread. The handler on the main thread reports the result and clears
 * the fields on success.
 */
package org.calratia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.calratia.R;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.http.StateConfig;
import org.calratia.utils.SharedHelper;

public class SettingEditPassActivity extends SuperActivity{
	EditText editTextPass;
	EditText editTextNPass;
	EditText editTextNRPass;
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// showError from the superclass sees each message first, and when it returns true
			// nothing else runs. Code 1 is the only code sent with a JSON object.
			if(showError(msg)){
				return;
			}
			JSONObject obj = (JSONObject)msg.obj;
			try {
				String state = obj.getString("state");
				if(state.equals(StateConfig.STATE_10000)){
					Toast.makeText(SettingEditPassActivity.this,"修改成功" , Toast.LENGTH_SHORT).show();
					// All three fields are emptied only on the success state.
					editTextPass.setText("");
					editTextNPass.setText("");
					editTextNRPass.setText("");
				}else{
					Toast.makeText(SettingEditPassActivity.this,StateConfig.STATE_MSG.get(state) , Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}
			
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_editpass);
		this.setTitle(R.string.setting_pass);
		editTextPass = (EditText)findView(R.id.opwd);
		editTextNPass = (EditText)findView(R.id.npwd);
		editTextNRPass = (EditText)findView(R.id.nrpwd);
	}
	public void editpass(View view){
		String opass = editTextPass.getText().toString();
		String npass = editTextNPass.getText().toString();
		String nrpass = editTextNRPass.getText().toString();
		// Checks run in order: missing old password, missing new password, then mismatch. A new
		// password of only spaces counts as missing, but a non-empty one is sent untrimmed.
		if(opass == null || opass.trim().length()<=0){
			Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
		}else if(npass == null || npass.trim().length()<=0){
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		}else if(!npass.equals(nrpass)){
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		}else{
			SharedHelper helper = new SharedHelper(this);
			// Built on the main thread, so the worker only needs the final map.
			final Map<String, String> map = new HashMap<String,String>();
			map.put("token", helper.getUser().getToken());
			map.put("opwd", opass);
			map.put("npwd", npass);
			new Thread(){
				public void run() {
					try{
						String content = new HttpService().postForm(HttpURL.USER_EDITPASS, map);
						JSONObject obj = new JSONObject(content);
						Message msg = new Message();
						msg.obj = obj;
						msg.what = 1;
						handler.sendMessage(msg);
					}catch (Exception e) {
						e.printStackTrace();
						// Network failures become code 2, and any other exception, such as
						// unparsable JSON, becomes code 3.
						handler.sendEmptyMessage(e instanceof IOException ? 2 : 3);
					}
					
				};
			}.start();
			
		}
	}
}
