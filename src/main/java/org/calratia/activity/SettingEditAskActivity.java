/*
 * Loads the signed-in user's investment profile into a form and posts edits back to the server.
 * onCreate reads the cached user from SharedHelper, starts a background GET with the user's token
 * and shows a progress dialog. The shared handler runs on the main thread; it dismisses that
 * dialog and fills the slider, risk bar, name field and radio group. over() checks the name, posts
 * the form values from a worker thread, and on a success state the handler copies the same values
 * into the cached user. Handler codes are 0 loaded, 1 saved, 2 bad URL, 3 network error and 4
 * unparsable JSON.
 */
package org.calratia.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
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
import org.calratia.utils.SharedHelper;

public class SettingEditAskActivity extends SuperActivity{
	ProgressDialog prodialog;
	SeekBar bar;
	ProgressBar pb;
	BUser user;
	RadioGroup year;
	EditText editTextRealName;
	SharedHelper helper;
	/**
	 * Created as a field on the main thread, so every message from the worker threads is handled
	 * there. Any exception inside, including a JSON key missing from the response, is only
	 * printed.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			prodialog.dismiss();
			JSONObject obj = (JSONObject)msg.obj;
			try{
				switch (msg.what) {
				case 0:
					// The slider is set before the risk bar because moving the slider fires
					// onProgressChanged, which copies its value into pb. Setting pb second keeps
					// the server's investProfit instead of the mirrored value.
					bar.setProgress(obj.getInt("investMoney"));
					pb.setProgress(obj.getInt("investProfit"));
					editTextRealName.setText((obj.getString("realname")));
					((RadioButton)year.getChildAt(0)).setChecked(true);
					for(int i=0;i<year.getChildCount();i++){
						RadioButton btn = (RadioButton)year.getChildAt(i);
						String text = btn.getText().toString();
						if(text.equals(obj.getString("investTime"))){
							btn.setChecked(true);
							break;
						}
					}
					
					break;
				case 1:
					String state = obj.getString("state");
					if(state.equals(StateConfig.STATE_10000)){
						// The bundle holds the values that were sent, so the cached user changes
						// only after the server accepts them. realname is stored through
						// setUsername.
						Bundle bundle = msg.getData();
						user.setInvestMoney(bundle.getString("investMoney"));
						user.setInvestProfit(bundle.getString("investProfit"));
						user.setInvestTime(bundle.getString("investTime"));
						user.setUsername(bundle.getString("realname"));
						helper.putUser(user);
						Toast.makeText(SettingEditAskActivity.this,"修改成功" , Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(SettingEditAskActivity.this,StateConfig.STATE_MSG.get(state) , Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					Toast.makeText(SettingEditAskActivity.this,R.string.gobal_url_error , Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(SettingEditAskActivity.this,R.string.gobal_intenet_error , Toast.LENGTH_SHORT).show();
					break;
					case 4:
						Toast.makeText(SettingEditAskActivity.this,R.string.gobal_data_error , Toast.LENGTH_SHORT).show();
						break;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_editask);
		this.setTitle(R.string.ask_title);
		helper = new SharedHelper(this);
		user = helper.getUser();
		bar = (SeekBar)findView(R.id.ask_seekbar);
		pb = (ProgressBar)findView(R.id.ask_danger_bar);
		editTextRealName = (EditText)findView(R.id.realname);
		year = (RadioGroup)findView(R.id.year);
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
				// The risk bar and the label follow the slider, so a progress of 40 shows 40% and
				// sets pb to 40.
				pb.setProgress(progress);
				System.out.println(progress);
				pecent.setText(progress+"%");
			}
		});
		
		
		new Thread(){
			public void run() {
				Message msg = new Message();
				try{
					Map<String,String> nmap = new HashMap<String,String>();
					nmap.put("token", user.getToken());
					String content = new HttpService().get(HttpURL.USER_INFOR, nmap);
					JSONObject obj = new JSONObject(content);
					msg.obj = obj;
					msg.what = 0;
				}catch (MalformedURLException e) {
					msg.what = 2;
					e.printStackTrace();
				}catch(IOException e){
					msg.what = 3;
					e.printStackTrace();
				}catch (JSONException e) {
					msg.what = 4;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
				
			};
		}.start();
		// This dialog is shown after the thread starts. The handler still cannot dismiss it before
		// it exists, because messages are handled on the main thread only after onCreate returns.
		prodialog = ProgressDialog.show(this, "", "");
	}
	/**
	 * Click handler for the save button. It reads the checked year button and both progress values
	 * on the main thread into final locals that the worker thread can capture.
	 */
	public void over(View view){
		int ckid = year.getCheckedRadioButtonId();
		final RadioButton yearchild = (RadioButton)year.getChildAt(year.indexOfChild(this.findViewById(ckid)));
		final int danger = pb.getProgress();
		final int earing = bar.getProgress();
		final String realname = editTextRealName.getText().toString();
		// An empty or whitespace-only name stops here with a toast, and no request is sent.
		if(realname == null || realname.trim().length()<=0){
			Toast.makeText(SettingEditAskActivity.this, "请正确填写真实姓名", Toast.LENGTH_LONG).show();
		}else{
			new Thread(){
				public void run() {
					Message msg = new Message();
					try{
						Map<String,String> map = new HashMap<String,String>();
						map.put("investMoney", earing+"");
						map.put("investTime", yearchild.getText().toString());
						map.put("investProfit", danger+"");
						map.put("token", user.getToken());
						map.put("realname", realname);
						Bundle bundle = new Bundle();
						bundle.putString("investMoney", earing+"");
						bundle.putString("investTime", yearchild.getText().toString());
						bundle.putString("investProfit", danger+"");
						bundle.putString("realname", realname);
						String content = new HttpService().postForm(HttpURL.USER_INFOR_UPDATE, map);
						JSONObject obj = new JSONObject(content);
						msg.setData(bundle);
						msg.obj = obj;
						msg.what = 1;
					}catch (MalformedURLException e) {
						msg.what = 2;
						e.printStackTrace();
					}catch(IOException e){
						msg.what = 3;
						e.printStackTrace();
					}catch (JSONException e) {
						msg.what = 4;
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				};
			}.start();
			System.out.println(yearchild.getText()+","+danger+","+earing);
		}
	}
}
