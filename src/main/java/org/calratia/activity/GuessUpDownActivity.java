/*
 * Shows the user's guess-up/down records, fetched page by page. Pulling down reloads from page 1
 * and pulling up appends the next page. page is shared between the refresh listeners and
 * GetDataTask. It is 1 for a reload, goes up after each non-empty page, and becomes 0 once an
 * empty page arrives, after which tasks skip the request. At start a separate thread fetches
 * pushed win entries and sends them to handler as what 5, or 1 or 2 on failure. The handler adds
 * up their "count" values and opens WinGuessActivity with the total. The log menu item opens
 * GuessUpDownLogActivity.
 */
package org.calratia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.calratia.R;
import org.calratia.adapter.GuessUpDownAdapter;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.http.StateConfig;
import org.calratia.utils.JSONUtil;
import org.calratia.utils.SharedHelper;
import org.calratia.utils.TimeUtil;

/**
 * 猜涨跌
 */
public class GuessUpDownActivity extends SuperFragmentActivity{
	PullToRefreshListView pull;
	ListView listview;
	ProgressDialog prodialog;
	List<Map<String,Object>> listdata;
	GuessUpDownAdapter adapter;
	
	/**
	 * The next page to request: 1 means reload from the top, and 0 means the last request came
	 * back empty.
	 */
	int page=1;
	GetDataTask task;
	SharedHelper helper;
	BUser user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guessupdown);
		setMenu();
		setTitle(R.string.guess_title);
		helper=new SharedHelper(GuessUpDownActivity.this);
		// The user's token goes into both request URLs, so a stored user must exist when this
		// screen opens.
		user=helper.getUser();
		listdata=new ArrayList<Map<String,Object>>();
		adapter=new GuessUpDownAdapter(this, listdata);
		pull =(PullToRefreshListView)findView(R.id.pull_refresh_list);
		// BOTH turns on pull-down and pull-up together, and each calls its own listener method
		// below.
		pull.setMode(PullToRefreshBase.Mode.BOTH);
		listview = pull.getRefreshableView(); 
		listview.setAdapter(adapter);
		
		//上拉，下拉刷新加多数据
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.now(GuessUpDownActivity.this));
				// Setting page to 1 makes onPostExecute clear the old rows before it adds the
				// fresh ones.
				page=1;
				task=new GetDataTask();
				task.execute();
				
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.now(GuessUpDownActivity.this));
				// Pull-up keeps page as it is. When page is 0 the task sends no request and only
				// ends the refresh.
				task=new GetDataTask();
				task.execute();
				
			}});
		page=1;
		task=new GetDataTask();
		task.execute();
		
		// The dialog exists before the task can finish, because onPostExecute runs on the main
		// thread after onCreate returns; the first task to finish dismisses it.
		prodialog=ProgressDialog.show(GuessUpDownActivity.this, "", "");
		
		new Thread(){
			public void run() {
				Message msg=new Message();
				try{
					HttpService http=new HttpService();
					// The token is passed as a query parameter, and the raw reply text is handed
					// to the handler unparsed.
					String content=http.get(HttpURL.GUESS_PUSH_MESSAGE+"?token="+user.getToken());
					// Parsing happens in the handler, so a malformed reply lands in its catch and
					// shows the busy toast.
					msg.what=5;
					msg.obj=content;
				}catch(MalformedURLException e){
					msg.what=1;
					e.printStackTrace();
				}catch(IOException e){
					msg.what=2;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String,Object>>> {
		//耗时操作放这里
        @Override
        protected List<Map<String,Object>> doInBackground(Void... params) {
        	// Any failure returns null. onPostExecute then shows the error and keeps page, while
        	// an empty list is the end of the data and sets page to 0.
        	List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
        	try {
        		// With page 0 no request is made and the empty list comes back. onPostExecute then
        		// sets page to 0 again and repeats the "loaded" toast.
        		if(page>0){
                	HttpService http = new HttpService();
        			String content=http.get(HttpURL.GUESS_RECORD+"?token="+user.getToken() +"&page="+page);
                	JSONObject json=new JSONObject(content);
                	// The rows come straight from the "data" array; the reply's state is not
                	// checked here.
                	data=new JSONUtil().arrToList(json.getJSONArray("data"));
                    // Each fetched page is delivered only after a two-second pause.
                    Thread.sleep(2000);
        		}
            } catch (Exception e) {
                e.printStackTrace();           	
                data = null;
            }
            return data;
        }
        //异步处理完成后执行
        @Override
        protected void onPostExecute(List<Map<String,Object>> result) {
        	// Example: page 1 returns 10 rows, so the list is cleared, the 10 rows are added and
        	// page becomes 2. If page 2 then returns 0 rows, page becomes 0.
        	if(result!=null && result.size()>0){
        		if(page==1){
        			listdata.clear();
        		}
        		listdata.addAll(result);
        		adapter.notifyDataSetChanged();
        		page++;
        	}else if(result != null){
        		page=0;
        	}else{
        		Toast.makeText(GuessUpDownActivity.this, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
        	}
			listview.requestLayout();
        	
            // The pull indicator is stopped in all three branches, including the error one.
            pull.onRefreshComplete();
	    	if(prodialog!=null)prodialog.dismiss();
	    	// This toast appears after every task that leaves page at 0, so it repeats on each
	    	// further pull-up.
	    	if(page==0){
	    		Toast.makeText(GuessUpDownActivity.this, "数据加载完成", Toast.LENGTH_SHORT).show();
	    	}
            super.onPostExecute(result);
        }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) { 
		System.out.println("選擇菜單");
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		//日志
		case R.id.log:
			Intent intent=new Intent( GuessUpDownActivity.this,GuessUpDownLogActivity.class);
			startActivity(intent);
			break;
		}
		// super is still called after the log screen is started.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_guess, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 5:
				try{
					JSONObject json=new JSONObject(msg.obj.toString());
					String state=json.getString("state");
					if(state.equals(StateConfig.STATE_10000)){
						JSONArray data=json.getJSONArray("data");
						// Example: data [{count:3},{count:5}] gives money 8, passed as the string
						// "8" under "data". An empty array opens nothing.
						if(data.length()>0){
							int money=0;
							for(int i=0;i<data.length();i++){
								// A missing or non-numeric "count" throws here and shows the busy
								// toast instead.
								money+=data.getJSONObject(i).getInt("count");
							}
							Intent intent=new Intent(GuessUpDownActivity.this,WinGuessActivity.class);
							Bundle bundle=new Bundle();
							bundle.putString("data", money+"");
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}else{
						Toast.makeText(GuessUpDownActivity.this, 
								StateConfig.STATE_MSG.get(state), Toast.LENGTH_SHORT).show();
					}
				}catch(Exception ex){
					Toast.makeText(GuessUpDownActivity.this,"系统繁忙，请稍后关注！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				Toast.makeText(GuessUpDownActivity.this, R.string.gobal_url_error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(GuessUpDownActivity.this, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
