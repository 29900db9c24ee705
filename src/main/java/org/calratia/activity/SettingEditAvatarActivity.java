/*
 * Lets the user pick a new avatar from a grid supplied by the server and saves the choice.
 * onCreate caches the stored user and calls getAvatarList, which shows a progress dialog and
 * fetches the list on a worker thread. The handler dismisses the dialog and binds the list to an
 * AvatarListAdapter. Tapping a cell marks it selected in the adapter, and the action-bar item
 * posts the selected face URL. On a success state the handler saves the user through SharedHelper
 * and moves to SettingActivity.
 */
package org.calratia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calratia.R;
import org.calratia.adapter.AvatarListAdapter;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.http.StateConfig;
import org.calratia.utils.BitmapUtil;
import org.calratia.utils.HttpUtil;
import org.calratia.utils.JSONUtil;
import org.calratia.utils.SharedHelper;

public class SettingEditAvatarActivity extends SuperActivity {
	GridView  grid;
	ProgressDialog prodialog;
	SharedHelper helper;
	/**
	 * Message codes are 0 list loaded, 1 bad URL or protocol error, 2 network error, 3 unparsable
	 * list and 5 save response. Every case first dismisses whichever progress dialog was assigned
	 * last.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			prodialog.dismiss();
			switch (msg.what) {
			case 0:
				try{
				JSONArray arr = (JSONArray)msg.obj;
				// The response is an array whose first element carries the avatar entries under
				// data. Each entry becomes a map for the adapter.
				JSONObject subobj = arr.getJSONObject(0);
				List<Map<String, Object>> list = new JSONUtil().arrToList(subobj.getJSONArray("data"));
				adapter = new AvatarListAdapter(SettingEditAvatarActivity.this,list);
				grid.setAdapter(adapter);
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(SettingEditAvatarActivity.this,R.string.gobal_url_error , Toast.LENGTH_SHORT).show();
			break;
			case 2:
				Toast.makeText(SettingEditAvatarActivity.this,R.string.gobal_intenet_error , Toast.LENGTH_SHORT).show();
			break;
			case 3:
				Toast.makeText(SettingEditAvatarActivity.this,R.string.gobal_data_error , Toast.LENGTH_SHORT).show();
			break;
			case 5:
				try {
					// Here msg.obj is the raw response string, and it is parsed now rather than in
					// the worker thread.
					String state = new JSONObject(msg.obj.toString()).getString("state");
					if(state.equals(StateConfig.STATE_10000)){
						// user already holds the new face, set in the worker thread; only this
						// success branch persists it. finish() removes this screen so back does
						// not return to it.
						helper.putUser(user);
						Intent intent = new Intent(SettingEditAvatarActivity.this,SettingActivity.class);
						startActivity(intent);
						finish();
					}else {
						Toast.makeText(SettingEditAvatarActivity.this,StateConfig.STATE_MSG.get(state) , Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		};
	};
	AvatarListAdapter adapter;
	BUser user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_avatar_list);
		this.setTitle(R.string.setting_avatar_title);
		grid = (GridView)findView(R.id.avatar_list);
		helper = new SharedHelper(this);
		user = new SharedHelper(this).getUser();
		getAvatarList();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter keeps the selected position, and refreshing redraws the grid so the
				// mark moves.
				adapter.setSelect(position);
				adapter.notifyDataSetChanged();
			}
		});
	}
	public void getAvatarList(){
		prodialog = ProgressDialog.show(this, "", "");
		new Thread(){
			public void run() {
				Message msg = new Message();
				try{
					Map<String,String> map = new HashMap<String,String>();
					map.put("token",user.getToken());
					String content = new HttpService().get(HttpURL.USER_AVATAR, map);
					JSONArray obj = new JSONArray(content);
					msg.obj = obj;
					msg.what = 0;
				}catch (MalformedURLException e) {
					msg.what = 1;
					e.printStackTrace();
				}catch(IOException e){
					msg.what = 2;
					e.printStackTrace();
				}catch (JSONException e) {
					msg.what = 3;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
				
			};
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(R.string.label_update);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// 列表还没有载入（或载入失败）时 adapter 为空，按没有选择处理
				Map<String, Object> map = adapter == null ? null : (Map<String, Object>) adapter.getSelect();
				if(map == null){
					Toast.makeText(SettingEditAvatarActivity.this, "你还没有选择您的更新头像", Toast.LENGTH_SHORT).show();
				}else{
					// face is the value stored under face in the selected entry, and it is sent as
					// a URL string.
					final  Object face = map.get("face");
					prodialog = ProgressDialog.show(SettingEditAvatarActivity.this, "", "");
					new Thread(){
						public void run() {
							Message msg = new Message();
							Map<String,String> newmap = new HashMap<String,String>();
							String faceurl = face.toString();
							newmap.put("face", faceurl);
							
							newmap.put("token",user.getToken());
							// This local face shadows the captured selection. faceurl keeps the
							// selection, while this string holds the downloaded image encoded as
							// base64 for the cached user.
							String face = BitmapUtil.bitmapToBase64(HttpUtil.getBitmap(faceurl));
							user.setFace(face);
							try {
								// Failures map to 1 for a protocol error and 2 for any other IO
								// error, and the handler shows both as toasts.
								String content = new HttpService().postForm(HttpURL.USER_AVATAR_SAVE, newmap);
								msg.obj = content;
								msg.what = 5;
							} catch (ClientProtocolException e) {
								msg.what = 1;
								e.printStackTrace();
							} catch (IOException e) {
								msg.what = 2;
								e.printStackTrace();
							}
							handler.sendMessage(msg);
						};
					}.start();
				}
				return false;
			}
		});
		
		return super.onCreateOptionsMenu(menu);
	}

}
