/*
 * Second step of password recovery: it takes the phone and code passed by ForgetCapataActivity,
 * checks the new password and its repeat, and posts phone, code and both passwords as a form on a
 * worker thread. The worker thread passes its outcome to handler as what 0 with the parsed JSON, 2
 * for an I/O failure or 3 for unparsable text. On state 10000 the handler opens LoginActivity. For
 * any other state it shows the mapped message.
 */
package org.calratia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
 * 修改密码
 * @remark：输入新的密码，两个密码要一致
 *
 */
public class ForgetUpdatePassActivity extends SuperActivity{
	String phone,code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_update_pass);
		setTitle(R.string.login_label_forgetpass);
		// The extras are expected to hold "phone" and "code", as put there by
		// ForgetCapataActivity.next.
		Bundle bundle=getIntent().getExtras();
		phone=bundle.getString("phone");
		code=bundle.getString("code");
	}
	
	//提交事件
	public void updatepass(View view){
		EditText editTextPass=(EditText)findView(R.id.password);
		EditText editTextRepass=(EditText)findView(R.id.repassword);
		final String pass=editTextPass.getEditableText().toString();
		final String repass=editTextRepass.getEditableText().toString();
		
		// The password must be 6 to 30 characters other than line breaks: "abc12" (5) is rejected
		// and "abc123" passes.
		if(pass.matches("^.{6,30}$")==false){
			Toast.makeText(this, "密码至少六个字符，小于30个字符",Toast.LENGTH_SHORT).show();
		}else if(pass.equals(repass)==false){
			Toast.makeText(this, "两次密码不一致",Toast.LENGTH_SHORT).show();
		}else{
			//提交到修改密码的后台处理
			final Map<String,String>map=new HashMap<String,String>();
			map.put("phone", phone);
			map.put("code", code);
			map.put("pwd", pass);
			// pwd2 always equals pwd here, because the equality check above already passed.
			map.put("pwd2", repass);
			
			new Thread(){
				public void run() {
					Message msg=new Message();
					try{
						HttpService http=new HttpService();
						String content=http.postForm(HttpURL.FORGET_UPDATEPASS, map);
						JSONObject json=new JSONObject(content);
						System.out.println(json.toString());
						msg.what=0;
						msg.obj=json;
					}catch(IOException e){
						msg.what=2;
						e.printStackTrace();
					}catch(JSONException e){
						msg.what=3;
						e.printStackTrace();
					}
					// Exactly one message is sent, whichever branch set msg.what.
					handler.sendMessage(msg);
				};
			}.start();
		}
	}
	
	//提交后结果处理
	Handler handler=new  Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				try{
					JSONObject json=(JSONObject)msg.obj;
					String state=json.getString("state");
					if(state.equals(StateConfig.STATE_10000)){
						Toast.makeText(ForgetUpdatePassActivity.this, "更新成功，请登陆！", Toast.LENGTH_SHORT).show();
						// LoginActivity is started on top, and this activity is not finished here.
						Intent intent=new Intent(ForgetUpdatePassActivity.this,LoginActivity.class);
						startActivity(intent);
					}else{
						Toast.makeText(ForgetUpdatePassActivity.this, 
								StateConfig.STATE_MSG.get(state), Toast.LENGTH_SHORT).show();
								
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(ForgetUpdatePassActivity.this, R.string.gobal_url_error,Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(ForgetUpdatePassActivity.this, R.string.gobal_intenet_error,Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(ForgetUpdatePassActivity.this, R.string.gobal_data_error,Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
				
			}
		}
		
	};
	
}
