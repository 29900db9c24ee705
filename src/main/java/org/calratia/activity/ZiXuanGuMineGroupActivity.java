/*
 * Shows the user's stock groups in a pull-to-refresh list, loading one page per GetDataTask run.
 * The shared field page drives paging: onCreate and a pull down load page 1 and replace the list,
 * a pull up appends the next page, and page becomes 0 once a page comes back empty. Tapping a row
 * opens ZiXuanGuGroupDetailActivity with that group's id and name. The share menu item fetches
 * share text and passes it to handler as what 5, which sends it through WeiXinFun; what 1 and 2
 * report request failures.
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
import android.view.View;
import android.widget.AdapterView;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.calratia.R;
import org.calratia.adapter.ZiXuanGuMineGroupAdapter;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.http.StateConfig;
import org.calratia.utils.JSONUtil;
import org.calratia.utils.SharedHelper;
import org.calratia.utils.TimeUtil;
import org.calratia.wxapi.WeiXinFun;

public class ZiXuanGuMineGroupActivity extends SuperFragmentActivity{
	ProgressDialog prodialog;
	PullToRefreshListView pull;
	ListView listview;
	BUser user;
	ZiXuanGuMineGroupAdapter adapter;
	/**
	 * Backing list for adapter; this class changes it only in onPostExecute, on the main thread.
	 */
	List<Map<String, Object>> listdata;
	/**
	 * Holds the most recently started task; each load creates a new one, because an AsyncTask can
	 * be executed only once.
	 */
	GetDataTask task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.zixuangu_title);
		setContentView(R.layout.zixuangu_mine_group);
		setMenu();
		SharedHelper helper = new SharedHelper(this);
		user = helper.getUser();
		listdata = new ArrayList<Map<String,Object>>();
		adapter = new ZiXuanGuMineGroupAdapter(ZiXuanGuMineGroupActivity.this, listdata);
		pull = (PullToRefreshListView)findView(R.id.pull_refresh_list);
		// BOTH enables pull down to refresh and pull up to load the next page.
		pull.setMode(PullToRefreshBase.Mode.BOTH);
		listview = pull.getRefreshableView();
		listview.setAdapter(adapter);
		pull.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent(ZiXuanGuMineGroupActivity.this,ZiXuanGuGroupDetailActivity.class);
				// Positions from the pull list are one ahead of listdata, so the first group
				// arrives as position 1.
				Map<String, Object> obj = listdata.get(position-1);
				intent.putExtra("id", obj.get("id").toString());
				intent.putExtra("name", obj.get("name").toString());
				startActivity(intent);
			}
		});
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.now(ZiXuanGuMineGroupActivity.this));
				// Resetting to 1 lets loading resume after page has reached 0, and makes
				// onPostExecute clear the old rows.
				page = 1;
				task = new GetDataTask();
				task.execute();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.now(ZiXuanGuMineGroupActivity.this));
				// A pull up keeps page as it is, because onPostExecute has already moved it past
				// the last page loaded; at 0 the task fetches nothing.
				task = new GetDataTask();
				task.execute();
			}
		});
		// Dismissed by onPostExecute or by handler.
		prodialog = ProgressDialog.show(this, "", "");
		task = new GetDataTask();
		task.execute();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_zxg, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.share:
			new Thread(){
				@Override
				public void run() {
					Message msg = new Message();
					try{
						String content = new HttpService().get(HttpURL.SHARE_CONTENT+"?token="+user.getToken());
						msg.obj = content;
						msg.what = 5;
					} catch (MalformedURLException e) {
						msg.what = 1;e.printStackTrace();
					} catch (IOException e) {
						msg.what = 2;e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}.start();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// Next page to load; 0 once no more data is returned
	int page = 1;

	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// When page is 0 the request is skipped and an empty list is returned, which
			// onPostExecute reports again as loading finished.
			if(page>0){
				try{
					String content = new HttpService().get(HttpURL.ZXG_MINE_GROUP+"?token="+user.getToken()+"&page="+page);
					JSONObject obj = new JSONObject(content);
					// A state without "10000" also yields an empty list, which onPostExecute treats
					// the same as running out of pages; an exception yields null, the failure.
					if(obj.getString("state").contains(StateConfig.STATE_10000)){
						JSONArray arr = obj.getJSONArray("data");
						JSONUtil jsonutil = new JSONUtil();
						list = jsonutil.arrToList(arr);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// null marks a failure for onPostExecute, which keeps it apart from an empty
					// list.
					list = null;
				} catch (IOException e) {
					e.printStackTrace();
					list = null;
				} catch (JSONException e) {
					e.printStackTrace();
					list = null;
				}
			}
			return list;
		}
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			if(prodialog != null){
				prodialog.dismiss();
			}
			// Example: page 1 returns 10 rows, so listdata is cleared and refilled and page
			// becomes 2. A pull up then gets 0 rows, page becomes 0, and the finished toast shows.
			if(result!=null && result.size()>0){
				if(page == 1){
					listdata.clear();
					
				}
				listdata.addAll(result);
				adapter.notifyDataSetChanged();
				page++;
			}else if(result != null){
				page = 0;
			}else{
				Toast.makeText(ZiXuanGuMineGroupActivity.this, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
			}
			if(page==0){
				Toast.makeText(ZiXuanGuMineGroupActivity.this, "数据加载完成", Toast.LENGTH_SHORT).show();
			}
			// Called for every outcome so the refresh indicator stops.
			pull.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	public void search(View view){
		Intent intent = new Intent(ZiXuanGuMineGroupActivity.this, ZiXuanGuSearchActivity.class);
		startActivity(intent);
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs for every share message even though the first load has closed the dialog;
			// dismissing a dialog that is not showing does nothing.
			prodialog.dismiss();
			switch(msg.what){
			case 1:
				Toast.makeText(ZiXuanGuMineGroupActivity.this, R.string.gobal_url_error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(ZiXuanGuMineGroupActivity.this, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
				break;
			// On STATE_10000, the first entry of data is sent through WeiXinFun on another thread,
			// with copytitle in both of the first two arguments; other states and parse errors are
			// only logged.
			case 5:
				try{
					String content = msg.obj.toString();
					JSONObject obj = new JSONObject(content);
					String state = obj.getString("state");
					if(state.equals(StateConfig.STATE_10000)){
						JSONArray arr = obj.getJSONArray("data");
						final JSONObject nobj = arr.getJSONObject(0);
						new Thread(){
									@Override
									public void run() {
										WeiXinFun wxf = new WeiXinFun(ZiXuanGuMineGroupActivity.this);
										try{
											wxf.sendMsg(nobj.getString("copytitle"), nobj.getString("copytitle"), nobj.getString("copyfig"), nobj.getString("copyconnect"));
										}catch(JSONException e){
											e.printStackTrace();
										}
									}
						}.start();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
}
