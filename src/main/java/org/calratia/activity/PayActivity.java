/*
 * Shows the user's coin balance and a paged coin record, fetched from the server, in a
 * pull-to-refresh list. onCreate and each pull start a GetDataTask that requests the current page,
 * and onPostExecute merges the rows into the shared listdata behind PayLogAdapter. The field page
 * carries the paging state between tasks: 1 means start over, higher values name the next page to
 * fetch, and 0 means the server has no more rows.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calratia.R;
import org.calratia.adapter.PayLogAdapter;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.http.StateConfig;
import org.calratia.utils.JSONUtil;
import org.calratia.utils.SharedHelper;
import org.calratia.utils.TimeUtil;

public class PayActivity extends SuperFragmentActivity{
	
	PayLogAdapter adapter;
	List<Map<String,Object>> listdata;
	PullToRefreshListView pull;
	ListView list_paylog;
	GetDataTask task;
	int page = 1;
	BUser user;
	ProgressDialog prodialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pay);
		this.setMenu();
		this.setTitle(R.string.pay_title);
		
		SharedHelper helper = new SharedHelper(this);
		user = helper.getUser();
		
		listdata = new ArrayList<Map<String,Object>>();
		
		adapter = new PayLogAdapter(this,listdata);
		pull = (PullToRefreshListView) findView(R.id.pull_refresh_list);
		list_paylog = pull.getRefreshableView();
		list_paylog.setAdapter(adapter);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
		// page.
		pull.setMode(PullToRefreshBase.Mode.BOTH);
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.now(PayActivity.this));
				// Resetting here makes onPostExecute clear the old rows before adding the first
				// page, and it revives loading after page has reached 0.
				page = 1;
				task = new GetDataTask();
				task.execute();
			}
		
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.now(PayActivity.this));
				task = new GetDataTask();
				task.execute();
			}
		});
		TextView coin = (TextView) findView(R.id.coin);
		coin.setText(user.getCoin());
		task = new GetDataTask();
		task.execute();
		// The dialog is shown after the first task starts and is dismissed by whichever
		// onPostExecute runs next.
		prodialog=ProgressDialog.show(this, "", "");
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>>{
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			try {
				// With page 0 no request is made and the empty list goes back, so onPostExecute
				// keeps page at 0 and shows the completion toast again.
				if(page > 0){
					HttpService service = new HttpService();
					String url = HttpURL.COIN_RECORD+"?token="+user.getToken()+"&page="+page;
					String content = service.get(url);
					JSONObject obj = new JSONObject(content);
					String state = obj.getString("state");
					// "10000" is the success state. Any other state gives an empty list; a caught
					// exception (other than an interrupted wait) gives null, the failure.
					if(state.equals(StateConfig.STATE_10000)){
						JSONArray jData = obj.getJSONArray("data");
						JSONUtil jsonutil = new JSONUtil();
						data = jsonutil.arrToList(jData);
						Thread.sleep(2000);
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				data = null;
			} catch (IOException e) {
				e.printStackTrace();
				data = null;
			} catch (JSONException e) {
				e.printStackTrace();
				data = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return data;
		}
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// Example: page 1 returns 10 rows, which replace listdata, and page becomes 2; if page
			// 3 later returns none, page drops to 0 and further pull-ups stop requesting. A null
			// result leaves page unchanged, so the same page is asked for again.
			if(result!=null && result.size() > 0){
				if(page == 1)
					listdata.clear();
				listdata.addAll(result);
				adapter.notifyDataSetChanged();
				page++;
			}else if(result != null){
				page = 0;
			}else{
				Toast.makeText(PayActivity.this, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
			}
			list_paylog.requestLayout();
			// Stops the pull indicator on every outcome, including errors.
			pull.onRefreshComplete();
			if(prodialog!=null)
				prodialog.dismiss();
			if(page == 0){
				Toast.makeText(PayActivity.this, "数据加载完成", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
