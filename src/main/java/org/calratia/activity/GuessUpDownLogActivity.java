/*
 * Shows the user's guess record log with the same paging as GuessUpDownActivity and the user's
 * coin value from SharedHelper. page is 1 for a reload, goes up after each non-empty page and is 0
 * once an empty page arrives, after which tasks skip the request. Unlike the other list, the task
 * keeps rows only when the reply's state is 10000. Any other state yields an empty list and is
 * treated as the end of the data. The progress dialog opened in onCreate is dismissed by the first
 * task to finish.
 */
package org.calratia.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.calratia.R;
import org.calratia.adapter.GuessUpDownLogAdapter;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.http.StateConfig;
import org.calratia.utils.JSONUtil;
import org.calratia.utils.SharedHelper;
import org.calratia.utils.TimeUtil;

/**
 * 猜涨跌记录
 * @remark：上拉和下拉刷新 去api取数据
 * 
 */
public class GuessUpDownLogActivity extends SuperActivity{
	ListView list_gudlog;
	PullToRefreshListView pull;
	ProgressDialog prodialog;
	List<Map<String,Object>> listdata;
	GuessUpDownLogAdapter adapter;
	
	/**
	 * The next page to request: 1 means reload, and 0 means the end was reached and no more
	 * requests are sent.
	 */
	int page=1;
	GetDataTask task;
	BUser user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guessupdown_log);
		setTitle(R.string.guess_log_title);
		SharedHelper helper=new SharedHelper(this);
		user= helper.getUser();
		listdata=new ArrayList<Map<String,Object>>();
		adapter=new GuessUpDownLogAdapter(this, listdata);
		pull =(PullToRefreshListView)findView(R.id.pull_refresh_list);
		
		list_gudlog = pull.getRefreshableView();
		list_gudlog.setAdapter(adapter);
		
		pull.setMode(PullToRefreshBase.Mode.BOTH);
		
		//上拉，下拉刷新加多数据
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.now(GuessUpDownLogActivity.this));
				// Setting page to 1 makes onPostExecute replace the list instead of appending to
				// it.
				page=1;
				task=new GetDataTask();
				task.execute();
				
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.now(GuessUpDownLogActivity.this));
				// Pull-up requests the current page, and does nothing while page is 0 apart from
				// ending the refresh.
				task=new GetDataTask();
				task.execute();
				
			}});
		
		TextView coin=(TextView)findView(R.id.coin);
		coin.setText(user.getCoin());
		// page starts at 1 from its field initializer, so this first load fetches page 1.
		task=new GetDataTask();
		task.execute();
		
		prodialog=ProgressDialog.show(GuessUpDownLogActivity.this, "", "");
	}
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String,Object>>> {
		//耗时操作放这里
        @Override
        protected List<Map<String,Object>> doInBackground(Void... params) {
        	List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
        	try {
        		// With page 0 the empty list is returned without a request.
        		if(page>0){
        			HttpService http = new HttpService();
        			String content=http.get(HttpURL.GUESS_LOG+"?token="+user.getToken()+"&page="+page);
                	JSONObject json=new JSONObject(content);
                	String state=json.getString("state");
                	// A reply whose state is not 10000 leaves the list empty. onPostExecute then
                	// sets page to 0 and shows "loaded", not an error.
                	if(state.equals(StateConfig.STATE_10000)){
                		data=new JSONUtil().arrToList(json.getJSONArray("data"));
                    	Thread.sleep(2000);
                	}
        		}
            }catch(MalformedURLException e){
            	e.printStackTrace();
            	// A null result tells onPostExecute to show the network error toast and leave page
            	// unchanged.
            	data = null;
            }catch(IOException e){
            	e.printStackTrace();
            	data = null;
            }catch(JSONException e){
            	e.printStackTrace();
            	data = null;
            }catch(InterruptedException e){
            	// An interrupted pause leaves data as already parsed, so those rows are still
            	// delivered.
            	e.printStackTrace();
            }
            return data;
        }
        //异步处理完成后执行
        @Override
        protected void onPostExecute(List<Map<String,Object>> result) {
        	// Example: page 1 returns 8 rows, so the list is cleared, filled and page becomes 2.
        	// An empty reply then sets page to 0.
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
        		Toast.makeText(GuessUpDownLogActivity.this, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
        	}
			list_gudlog.requestLayout();
            // The pull indicator and dialog are ended in every branch.
            pull.onRefreshComplete();
	    	if(prodialog!=null)prodialog.dismiss();
	    	// This toast appears after any task that leaves page at 0, so it repeats on later
	    	// pull-ups.
	    	if(page==0){
	    		Toast.makeText(GuessUpDownLogActivity.this, "数据加载完成", Toast.LENGTH_SHORT).show();
	    	}
            super.onPostExecute(result);
        }
	}

}
