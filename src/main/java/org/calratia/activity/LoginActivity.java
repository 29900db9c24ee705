/*
 * Signs the user in with a phone number and password. On a worker thread, login posts the form. If
 * the state is success, it also fetches the profile, downloads the avatar as Base64 and fetches
 * the coin balance, then stores everything as a BUser through helper. The login response then goes
 * to handler, which runs on the main thread and dismisses the progress dialog. handler then opens
 * the user center or shows an error toast. register and forget only open other screens.
 */
package org.calratia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.calratia.R;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.http.StateConfig;
import org.calratia.utils.BitmapUtil;
import org.calratia.utils.HttpUtil;
import org.calratia.utils.SharedHelper;

public class LoginActivity extends SuperActivity{
	SharedHelper helper;
	/**
	 * Shown by login and dismissed by handler on every result.
	 */
	ProgressDialog prodialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.login);
		helper = new SharedHelper(this);
	}

	public void login(View view){
		EditText editTextPhone = (EditText)findView(R.id.phone);
		EditText editTextPass = (EditText)findView(R.id.password);
		
		// The field values are read on the main thread and captured as finals for the worker
		// thread.
		final String phone = editTextPhone.getText().toString();
		final String pass = editTextPass.getText().toString();
		
		prodialog = ProgressDialog.show(this, "", "");
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					Map<String,String> map = new HashMap<String,String>();
					map.put("phone", phone);
					map.put("pwd", pass);
					HttpService http = new HttpService();
					//用户登录请求
					String content = http.postForm(HttpURL.USER_LOGIN,map);
					JSONObject obj = new JSONObject(content);
					String state = obj.getString("state");
					
					//登录成功后，查询用户信息
					if(state.equals(StateConfig.STATE_10000)){
						BUser user = new BUser();
						// The token from the login reply authorises both the profile request and
						// the coin request.
						user.setToken(obj.getString("token"));
						Map<String,String> nmap = new HashMap<String,String>();
						nmap.put("token", obj.getString("token"));
						//查询信息
						String ncontent = new HttpService().get(HttpURL.USER_INFOR,nmap);
						JSONObject userobj = new JSONObject(ncontent);
						//下载用户头像
						InputStream face = HttpUtil.getImage(userobj.getString("face"));
						user.setFace(BitmapUtil.bitmapToBase64(BitmapFactory.decodeStream(face)));
						if(face != null){
							face.close();
						}
						// "realname" is optional and falls back to an empty string; the other
						// profile fields are read with getString and throw if absent, which gives
						// what 3.
						String username = "";
						if(userobj.has("realname")){
							username = userobj.getString("realname");
						}
						user.setUsername(username);
						user.setSex(userobj.getString("sex"));
						user.setUserid(userobj.getString("userid"));
						user.setInvestTime(userobj.getString("investTime"));
						user.setInvestMoney(userobj.getString("investMoney"));
						user.setInvestProfit(userobj.getString("investProfit"));
						
						//获取用户钱币
						String coincontent = new HttpService().get(HttpURL.COIN_MINE+"?token="+obj.getString("token"));
						JSONObject coinobj = new JSONObject(coincontent);
						user.setCoin(coinobj.getString("count"));
						// The user is saved before handler runs, so UserCenterActivity can read it
						// as soon as it starts.
						helper.putUser(user);
					}
					
					if(obj==null){
						msg.what = 4;
					}else{
						// The parsed login reply is handed over for any state, and handler decides
						// between success and the error toast.
						msg.what = 0;
						msg.obj = obj;
					}
				} catch (MalformedURLException e) {
					msg.what = 1;
					e.printStackTrace();
				} catch (IOException e) {
					// An I/O failure in any of the requests, including the avatar download, maps
					// to what 2.
					msg.what = 2;
				} catch (JSONException e) {
					msg.what = 3;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	public void register(View view){
		Intent intent = new Intent(this,RegisterActivity.class);
		startActivity(intent);
	}
	
	public void forget(View view){
		Intent intent = new Intent(this,ForgetCapataActivity.class);
		startActivity(intent);
	}
	
	/**
	 * what 3 (a JSON error) shows the data error. Success opens the user center and finishes this
	 * screen.
	 */
	Handler handler = new Handler(){
		// Dismissed first so the dialog closes whatever the outcome.
		public void handleMessage(android.os.Message msg) {
			prodialog.dismiss();
			try {
				switch (msg.what) {
				case 0:
					JSONObject obj = (JSONObject)msg.obj;
					
					String state = obj.getString("state");
					
					//登录成功
					if(state.equals(StateConfig.STATE_10000)){
						Intent intent = new Intent();  
			        	intent.setClass(LoginActivity.this, UserCenterActivity.class);  
			        	startActivity(intent);
			        	finish();
					}else{
						// A failed login shows the message that StateConfig.STATE_MSG maps to the
						// returned state code.
						Toast.makeText(LoginActivity.this, StateConfig.STATE_MSG.get(state), Toast.LENGTH_SHORT).show();
					}
					
					break;
				case 1:
					Toast.makeText(LoginActivity.this, R.string.gobal_url_error, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(LoginActivity.this, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
					break;
					case 3:
						Toast.makeText(LoginActivity.this, R.string.gobal_data_error, Toast.LENGTH_SHORT).show();
						break;
				case 4:
					Toast.makeText(LoginActivity.this, "登录异常！请稍后再试！", Toast.LENGTH_SHORT).show();
					break;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
}
