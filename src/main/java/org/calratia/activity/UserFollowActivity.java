/*
 * Lists the accounts the signed-in user follows, loading them page by page from the server into a
 * pull-to-refresh list. onCreate binds the adapter to the shared listdata and starts GetDataTask
 * for page 1 behind a progress dialog. Pulling down reloads from page 1, and pulling up fetches
 * the next page. GetDataTask fetches in the background with the stored user's token and the
 * current page, then onPostExecute merges the rows, advances or ends paging and closes the dialog.
 * Tapping a row opens that account's group screen, and the add menu item opens user search.
 */
package org.calratia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.calratia.R;
import org.calratia.adapter.UserFollowAdapter;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.utils.JSONUtil;
import org.calratia.utils.SharedHelper;
import org.calratia.utils.TimeUtil;

public class UserFollowActivity extends SuperActivity {


	ListView listview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_follow);
		setTitle(R.string.user_follow);
		SharedHelper helper = new SharedHelper(this);
		// Every page request reads this user's token, so it must be set before the first
		// GetDataTask starts.
		user = helper.getUser();
		listdata = new ArrayList<Map<String,Object>>();
		// The adapter holds this same list object, and GetDataTask only changes it in place and
		// then notifies, so the field must not be reassigned.
		adapter = new UserFollowAdapter(this,listdata);
		pull = (PullToRefreshListView) findView(R.id.pull_refresh_list);
		pull.setMode(PullToRefreshBase.Mode.BOTH);//设置可滚动方向
		listview = pull.getRefreshableView();
		listview.setAdapter(adapter);
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 设置刷新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						TimeUtil.now(UserFollowActivity.this));
				// Resetting to 1 makes onPostExecute clear the old rows before adding, and it also
				// resumes paging after an empty page had set it to 0.
				page = 1;
				task = new GetDataTask();
				task.execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						TimeUtil.now(UserFollowActivity.this));
				// This uses the page left by the last load. After page 1 succeeds it is 2; once an
				// empty page has set it to 0, doInBackground skips the request and the finish
				// toast shows again.
				task = new GetDataTask();
				task.execute();
			}

		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position counts the list's header row, so position 1 maps to listdata index 0.
				Map<String,Object> map = listdata.get(position-1);
				Intent intent = new Intent(UserFollowActivity.this,ZiXuanGuFriendGroupActivity.class);
				// The row map must hold auid and name; if either is missing, toString throws here.
				intent.putExtra("uid",map.get("auid").toString());
				intent.putExtra("name", map.get("name").toString());
				startActivity(intent);
			}
		});
		page = 1;
		task = new GetDataTask();
		task.execute();
		// onPostExecute runs on the main thread only after onCreate returns, so the dialog is
		// already showing when it gets dismissed there.
		prodialog = ProgressDialog.show(this, "", "");

	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add:
			Intent intent = new Intent(UserFollowActivity.this,UserSearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		// The superclass result is returned for every item, including add.
		return super.onMenuItemSelected(featureId, item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_follow, menu);
		return super.onCreateOptionsMenu(menu);
	}

	GetDataTask task;
	UserFollowAdapter adapter;
	PullToRefreshListView pull;
	BUser user;
	List<Map<String,Object>> listdata;
	ProgressDialog prodialog;
	/**
	 * Holds the 1-based page to request next; 0 means an empty page came back, and further
	 * requests stop until a pull-down resets it.
	 */
	int page = 1;

	class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			try {
				// With page 0 no request is made, and the empty list reaches onPostExecute as the
				// end-of-data case.
				if (page > 0) {
					HttpService service = new HttpService();
					String content = service.get(HttpURL.USER_INFOR_FOLLOW
							+ "&token=" + user.getToken() + "&page=" + page);

					JSONObject obj = new JSONObject(content);
					JSONUtil util = new JSONUtil();
					list = util.arrToList(obj.getJSONArray("data"));
					// Waits two seconds after a successful parse; an interrupted wait still
					// returns the parsed list.
					Thread.sleep(2000);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				list = null;
			} catch (IOException e) {
				e.printStackTrace();
				list = null;
			} catch (JSONException e) {
				e.printStackTrace();
				list = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// A failure other than an interrupted wait returns null, which onPostExecute shows as
			// an error without ending the paging.
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {

			// Example: page 1 with 10 rows clears listdata, adds the 10 and sets page to 2, and a
			// later empty page 2 sets page to 0.
			if (result != null && result.size() > 0) {
				if (page == 1)
					listdata.clear();
				listdata.addAll(result);
				adapter.notifyDataSetChanged();
				page = page + 1;
			} else if (result != null) {
				page = 0;
			} else {
				Toast.makeText(UserFollowActivity.this, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
			}

			listview.requestLayout();
			// Ends the pull spinner on every outcome, so the list accepts another pull.
			pull.onRefreshComplete();

			if (prodialog != null) {
				prodialog.dismiss();
			}

			// Shown after every empty result.
			if (page == 0)
				Toast.makeText(UserFollowActivity.this, 
						"数据加载完成", Toast.LENGTH_SHORT)
						.show();

			super.onPostExecute(result);
		}
	}

}
