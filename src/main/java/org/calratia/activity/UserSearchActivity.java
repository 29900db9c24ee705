/*
 * Shows a paged, pull-to-refresh list of users and lets the signed-in user look someone up by
 * phone number. GetDataTask pages the user list the same way as the follow list: page 1 replaces
 * the rows, later pages append, and an empty page sets page to 0. Typing echoes the text into a
 * result row, which is visible only while the box has text. The search button sends a request on a
 * plain thread and passes the outcome to handler as a Message. On a success state handler opens
 * UserSearchDetailActivity with the whole response and closes this screen, while tapping a list
 * row opens the same detail screen with JSON built from that row.
 */
package org.calratia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calratia.R;
import org.calratia.adapter.UserListAdapter;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.http.StateConfig;
import org.calratia.utils.JSONUtil;
import org.calratia.utils.SharedHelper;
import org.calratia.utils.TimeUtil;

public class UserSearchActivity extends SuperActivity {


	/**
	 * This row shows the typed text and is hidden while the input is empty.
	 */
	LinearLayout result;
	EditText input;
	ListView listview;
	PullToRefreshListView pull;
	SharedHelper helper;
	UserListAdapter adapter;
	GetDataTask task;
	List<Map<String,Object>> datalist;
	ProgressDialog prodialog;
	BUser user;
	/**
	 * Holds the next page of the user list to request; 0 ends paging until a pull-down resets it
	 * to 1.
	 */
	int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_search);
		getActionBar().hide();
		helper = new SharedHelper(this);
		user = helper.getUser();
		result = (LinearLayout) findView(R.id.search_result);
		input = (EditText) findView(R.id.search_input);
		// The initial check trims, so text made only of spaces keeps the result row hidden at
		// start.
		String input_text = input.getText().toString();
		if(input_text.trim().length()>0){
			TextView key = (TextView) result.findViewById(R.id.search_key);
			key.setText(input_text);
			result.setVisibility(View.VISIBLE);
		}else{
			result.setVisibility(View.GONE);
		}
		input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String input_text = s.toString();
				// This check does not trim, so once typing begins, spaces alone still show the
				// row.
				if(input_text.length()>0){
					TextView key = (TextView) result.findViewById(R.id.search_key);
					key.setText(input_text);
					result.setVisibility(View.VISIBLE);
				}else{
					result.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		pull = (PullToRefreshListView) findView(R.id.pull_refresh_list);
		listview = pull.getRefreshableView();
		datalist = new ArrayList<Map<String, Object>>();
		adapter = new UserListAdapter(this, datalist);
		listview.setAdapter(adapter);
		pull.setMode(PullToRefreshBase.Mode.BOTH);// 设置可滚动方向
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				System.out.println("down.......................");
				// 设置刷新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						TimeUtil.now(UserSearchActivity.this));
				page = 1;
				task = new GetDataTask();
				task.execute();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println("up............................");
				listview.requestLayout();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						TimeUtil.now(UserSearchActivity.this));
				task = new GetDataTask();
				task.execute();
			}

		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {				
				// position counts the list's header row, so position 1 maps to datalist index 0.
				Map<String,Object> map = datalist.get(position-1);
				
				// Builds the realname, userid and face keys that UserSearchDetailActivity reads;
				// the row's user value becomes userid.
				JSONObject obj =new JSONObject();
				try {
					obj.put("realname", map.get("realname").toString());
					obj.put("userid", map.get("user").toString());
					obj.put("face", map.get("face").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(UserSearchActivity.this,UserSearchDetailActivity.class);
				intent.putExtra("search_user", obj.toString());
				startActivity(intent);
			}
		});
		
		
		page = 1;
		task = new GetDataTask();
		task.execute();
		// onPostExecute runs on the main thread only after onCreate returns, so this dialog is
		// already showing when it gets dismissed there.
		prodialog = ProgressDialog.show(this, "", "");
		
	}
	

	/**
	 * The layout's search button calls this. The request runs off the main thread and reaches
	 * handler as what 0 with the body, 1 for a bad URL or 2 for an I/O failure.
	 */
	public void search(View view){
		prodialog = ProgressDialog.show(this, "", "");
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					Map<String,String> map = new HashMap<String,String>();
					map.put("token",user.getToken());
					// The raw input text is sent untrimmed as the phone parameter.
					map.put("phone",input.getText().toString());
					HttpService service = new HttpService();
					String content = service.get(HttpURL.USER_SEACHER,map);
					msg.what = 0;
					msg.obj  = content;
				} catch (MalformedURLException e) {
					msg.what = 1;
					e.printStackTrace();
				} catch (IOException e) {
					msg.what = 2;
					e.printStackTrace();
				}
				// A message is sent after each of the three handled outcomes, and handler
				// dismisses the dialog opened above.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	public void back(View view){
		finish();
	}
	
	/**
	 * This Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and can touch views and dialogs.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			prodialog.dismiss();
			switch (msg.what) {
			case 0:
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					String state = obj.getString("state");
					// On the success state the response itself is passed under search_user, so the
					// detail screen reads realname, face and userid from it.
					if(state.equals(StateConfig.STATE_10000)){
						Intent intent = new Intent(UserSearchActivity.this,UserSearchDetailActivity.class);
						intent.putExtra("search_user", obj.toString());
						startActivity(intent);
						finish();
					}else{
						// Any other state shows the message StateConfig maps it to.
						Toast.makeText(UserSearchActivity.this, StateConfig.STATE_MSG.get(state), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(UserSearchActivity.this, "系统繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case 1:
				Toast.makeText(UserSearchActivity.this, R.string.gobal_url_error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(UserSearchActivity.this, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// With page 0 no request is made, and the empty list reaches onPostExecute as the
			// end-of-data case.
			if(page>0){
				try {
					HttpService service = new HttpService();
					// The query is built by hand; for example page 2 appends ?token=…&page=2 to
					// USER_LIST.
					String content = service.get(HttpURL.USER_LIST+"?token="
							+ user.getToken() + "&page=" + page);
					JSONObject obj = new JSONObject(content);
					JSONArray arr = obj.getJSONArray("data");
					JSONUtil util = new JSONUtil();
					list = util.arrToList(arr);

					// Waits two seconds after a successful parse; an interrupted wait still
					// returns the parsed list.
					Thread.sleep(2000);
				} catch (JSONException e) {
					e.printStackTrace();
					list = null;
				} catch (MalformedURLException e) {
					e.printStackTrace();
					list = null;
				} catch (IOException e) {
					e.printStackTrace();
					list = null;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// Page 1 replaces the rows and later pages append. An empty load sets page to 0 and
			// shows the toast below; a failed one (null) shows the error.
			if (result != null && result.size() > 0) {
				if(page==1)
					datalist.clear();
				datalist.addAll(result);
				adapter.notifyDataSetChanged();
				page = page + 1;
			} else if (result != null) {
				page = 0;
			} else {
				Toast.makeText(UserSearchActivity.this, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
			}

			listview.requestLayout();
			// Ends the pull spinner on every outcome, so another pull can start.
			pull.onRefreshComplete();

			if (prodialog != null) {
				prodialog.dismiss();
			}

			if (page == 0)
				Toast.makeText(UserSearchActivity.this, 
						"数据加载完成", Toast.LENGTH_SHORT)
						.show();
			super.onPostExecute(result);
		}
	}


}
