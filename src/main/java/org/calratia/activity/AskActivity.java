/*
 * Collects a risk questionnaire (slider amount, chosen period radio button and real name) and
 * submits it to the server on a worker thread. Every seek bar change is copied into the danger
 * progress bar and the percent label, and over() reads both bars. On a success state the worker
 * also refetches the profile, avatar and coin balance and saves the updated BUser through
 * SharedHelper. It then posts a Message whose what code tells the main-thread Handler whether to
 * open the user center or show an error toast.
 */
package org.calratia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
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

public class AskActivity extends SuperActivity {
	/**
	 * Slider whose progress is sent as investMoney.
	 */
	SeekBar bar;
	SharedHelper helper;
	BUser user;
	Button over;
	/**
	 * Mirrors the slider through the change listener; its progress is sent as investProfit.
	 */
	ProgressBar pb;
	/**
	 * Busy dialog shown while the worker thread runs and dismissed by the handler.
	 */
	ProgressDialog prodialog;
	
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.ask);
		setTitle(R.string.ask_title);
		
		helper = new SharedHelper(this);
		user = helper.getUser();
		
		bar = (SeekBar)findView(R.id.ask_seekbar);
		pb = (ProgressBar)findView(R.id.ask_danger_bar);
		over = (Button) findView(R.id.over);
		
		final TextView pecent = (TextView)findView(R.id.ask_label_showp);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				pb.setProgress(progress);
				pecent.setText(progress + "%");
			}
		});
	}
	
	public void over(View v){
		RadioGroup year = (RadioGroup) findView(R.id.year);
		
		int ckid = year.getCheckedRadioButtonId();
		// Maps the checked button id back to a child of the group so its label text can be sent as
		// investTime.
		final RadioButton yearchild = (RadioButton) year.getChildAt(year.indexOfChild(findViewById(ckid)));
		final int danger = pb.getProgress();
		final int earing = bar.getProgress();
		EditText editTextRealName = (EditText) this.findView(R.id.realname);
		final String realname = editTextRealName.getText().toString();
		
		// A blank or whitespace-only name stops here with a toast, before any thread or dialog
		// starts.
		if(realname == null || realname.trim().length() <= 0){
			Toast.makeText(AskActivity.this, "请正确填写真实姓名", Toast.LENGTH_LONG).show();
			return;
		}
		
		// Network calls run off the UI thread; the result reaches the handler as what 0 (response
		// parsed), 1 (malformed URL), 2 (I/O error) or 3 (JSON error).
		new Thread(){
			public void run() {
				Message msg = new Message();
				
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("investMoney", String.valueOf(earing));
					map.put("investTime", yearchild.getText().toString());
					map.put("investProfit", danger+"");
					map.put("token", user.getToken());
					map.put("realname", realname);
					// These in-memory changes are written to storage only by putUser on the
					// success branch below.
					user.setInvestMoney(String.valueOf(earing));
					user.setInvestTime(yearchild.getText().toString());
					user.setInvestProfit(String.valueOf(danger));
					user.setUsername(realname);
					
					HttpService service = new HttpService();
					String content = service.postForm(HttpURL.USER_INFOR_UPDATE, map);
					JSONObject obj = new JSONObject(content);
					
					// On success the server copy overwrites the values just set locally. For
					// example, username becomes the server's realname, or "" when that key is
					// absent.
					if(obj.getString("state").equals(StateConfig.STATE_10000)){
						/* 重新获取用户信息和头像 */
						Map<String, String> nmap = new HashMap<String, String>();
						nmap.put("token", user.getToken());
						
						String ncontent = service.get(HttpURL.USER_INFOR, nmap);
						JSONObject userobj = new JSONObject(ncontent);
						// The avatar is stored as Base64 of the decoded bitmap, and the stream is
						// closed only after decoding.
						InputStream face = HttpUtil.getImage(userobj.getString("face"));
						user.setFace(BitmapUtil.bitmapToBase64(BitmapFactory.decodeStream(face)));
						if(face != null){
							face.close();
						}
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
						
						/* 获取铜币余额 */
						String coincontent = service.get(HttpURL.COIN_MINE+"?token="+user.getToken());
						JSONObject coinobj = new JSONObject(coincontent);
						
						user.setCoin(coinobj.getString("count"));
						
						helper.putUser(user);
					}
					
					// Code 0 is also sent for a non-success state, so the handler still has to
					// check the state itself.
					msg.what = 0;
					msg.obj = obj;
				} catch (MalformedURLException e) {
					msg.what = 1;
					e.printStackTrace();
				} catch (IOException e) {
					msg.what = 2;
					e.printStackTrace();
				} catch (JSONException e) {
					// The handler has no case for code 3, so a JSON error only dismisses the
					// dialog.
					msg.what = 3;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			};
		}.start();
		
		prodialog = ProgressDialog.show(this, "", "");
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread and may
	 * touch views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			prodialog.dismiss();
			switch (msg.what) {
			case 0: // 修改风险信息正常进行 
				try {
					JSONObject obj = (JSONObject)msg.obj;
					String state = obj.getString("state");
					if(state.equals(StateConfig.STATE_10000)){
						Intent intent = new Intent(AskActivity.this, UserCenterActivity.class);
						startActivity(intent);
						finish();
					}else{
						// Non-success states are shown using the text mapped in
						// StateConfig.STATE_MSG.
						Toast.makeText(AskActivity.this, StateConfig.STATE_MSG.get(state), Toast.LENGTH_SHORT).show();
					}
					over.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1: // URL错误
				Toast.makeText(AskActivity.this, R.string.gobal_url_error, Toast.LENGTH_SHORT).show();
				break;
			case 2: // 网络错误
				Toast.makeText(AskActivity.this, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
