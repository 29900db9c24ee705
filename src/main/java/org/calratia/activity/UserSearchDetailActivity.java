/*
 * Shows one user found by search and sends a follow request for them. onCreate parses the JSON
 * passed under search_user into data and shows its face image and real name. addfriend later reads
 * userid from that same object. The request runs on a plain thread, and handler, created on the
 * main thread, dismisses the dialog and reports the server state as a toast.
 */
package org.calratia.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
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
import org.calratia.imageload.ImageLoader;
import org.calratia.utils.SharedHelper;

public class UserSearchDetailActivity extends SuperActivity {


	SharedHelper helper;
	BUser user;
	ProgressDialog prodialog;
	/**
	 * Kept for addfriend; it stays null if the extra fails to parse, because that exception is
	 * only logged.
	 */
	JSONObject data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_search_detail);
		setTitle(R.string.user_search_detail);
		helper = new SharedHelper(this);
		user = helper.getUser();
		// The extra is a JSON string from UserSearchActivity that carries face, realname and
		// userid keys.
		String content = getIntent().getExtras().getString("search_user");
		try {
			data =new JSONObject(content);
			ImageView avatar = (ImageView) findView(R.id.avatar);
			TextView name = (TextView) findView(R.id.name);
			new ImageLoader(this).load(avatar,data.getString("face"));
			name.setText(data.getString("realname"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			prodialog.dismiss();
			switch (msg.what) {
			case 0:
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					String state = obj.getString("state");
					// The success state gets a fixed toast, and any other state shows its
					// StateConfig message.
					if(state.equals(StateConfig.STATE_10000)){
						Toast.makeText(UserSearchDetailActivity.this, "请求已经发送，请等待回应！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(UserSearchDetailActivity.this, StateConfig.STATE_MSG.get(state), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(UserSearchDetailActivity.this, "系统繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case 1:
				Toast.makeText(UserSearchDetailActivity.this, R.string.gobal_url_error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(UserSearchDetailActivity.this, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	/**
	 * The layout's follow button calls this. It shows the dialog that handler later dismisses when
	 * the thread's message arrives.
	 */
	public void addfriend(View view){
		prodialog = ProgressDialog.show(this, "", "");
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					Map<String,String> map = new HashMap<String,String>();
					map.put("token",user.getToken());
					// auid is the id of the user to follow, taken from the parsed extra.
					map.put("auid",  data.getString("userid"));
					HttpService service = new HttpService();
					String content = service.get(HttpURL.USER_FOLLOW,map);
					// Message codes: 0 carries the body, 1 means a bad URL, 2 an I/O failure and 3
					// a missing userid.
					msg.what = 0;
					msg.obj  = content;
				} catch (MalformedURLException e) {
					msg.what = 1;
					e.printStackTrace();
				} catch (IOException e) {
					msg.what = 2;
					e.printStackTrace();
				} catch (JSONException e) {
					msg.what = 3;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
