package org.calratia.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.calratia.R;
import org.calratia.adapter.ZiXuanGuSearchAdapter;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.utils.JSONUtil;
import org.calratia.utils.SharedHelper;

/**
 * Shows the QH_TODAY list on open and replaces it with search results as the text changes. Both
 * replies go through handler, which expects a JSON object with a data array; a failed request
 * reaches it with no reply.
 */
public class ZiXuanGuSearchActivity extends SuperFragmentActivity{
	ListView listview;
	AutoCompleteTextView ausearch;
	BUser user;
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				String json = msg.obj.toString();
				JSONObject jsob = new JSONObject(json);
				JSONArray arr = jsob.getJSONArray("data");
				JSONUtil jsonutil = new JSONUtil();
				List<Map<String, Object>> list = jsonutil.arrToList(arr);
				ZiXuanGuSearchAdapter adapter = new ZiXuanGuSearchAdapter(ZiXuanGuSearchActivity.this, list);
				listview.setAdapter(adapter);
			}catch(Exception e){
				e.printStackTrace();
				// 请求失败或回复不对：清掉旧的结果并告诉用户
				listview.setAdapter(null);
				Toast.makeText(ZiXuanGuSearchActivity.this, msg.obj == null ? R.string.gobal_intenet_error : R.string.gobal_data_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixuangu_search);
		setMenu();
		setTitle(R.string.zixuangu_search_title);
		SharedHelper helper = new SharedHelper(ZiXuanGuSearchActivity.this);
		user = helper.getUser();
		listview = (ListView)findView(R.id.zixuangu_listview_search);
		new Thread(){
			@Override
			public void run() {
				try{
					String content = new HttpService().get(HttpURL.QH_TODAY+"?token="+user.getToken());
					System.out.println(content);
					Message msg = new Message();
					msg.obj = content;
					handler.sendMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
		EditText searchkey = (EditText)findView(R.id.search);
		searchkey.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try{
					// One request is made per text change, including an empty key after the field
					// is cleared. The reply reaches handler as a message and is also returned; a
					// failure reaches it as a message without a reply.
					AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>(){
						@Override
						protected String doInBackground(String... params) {
							String content = "";
							try{
								Map<String, String> map = new HashMap<String, String>();
								map.put("token", user.getToken());
								map.put("key", params[0]);
								content = new HttpService().postForm(HttpURL.ZXG_SEARCH, map);
								Message msg = new Message();
								msg.obj = content;
								handler.sendMessage(msg);
							}catch(Exception e){
								e.printStackTrace();
								handler.sendEmptyMessage(0);
							}
							return content;
						}
					};
					// execute() returns at once; AsyncTask runs the tasks one after another off the UI
					// thread, so requests never overlap and results arrive in the order of the edits.
					task.execute(s.toString());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
}
