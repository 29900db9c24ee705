/*
 * Paged list of the user's fans. Each load runs GetDataTask, which fetches the page named by the
 * shared page field using the saved user's token and parses the "data" array. onPostExecute then
 * appends the rows, advances page, and ends both the pull spinner and the progress dialog.
 * Pull-down restarts from page 1, and pull-up loads the next page.
 */
package org.calratia.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.calratia.R;
import org.calratia.adapter.UserFansAdapter;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.utils.JSONUtil;
import org.calratia.utils.SharedHelper;
import org.calratia.utils.TimeUtil;

/**
 * 我的粉丝：分页列出关注请求，下拉重新加载第一页，上拉加载下一页
 */
public class UserFansActivity extends SuperActivity {
	PullToRefreshListView pull;
	UserFansAdapter adapter;
	List<Map<String, Object>> listdata;
	BUser user;
	ProgressDialog prodialog;
	/**
	 * Next page to fetch: 1 at start, raised by one after each non-empty page, and 0 once an empty
	 * page arrives, which stops requests until a pull-down resets it.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_follow);
		setTitle(R.string.user_fans);
		user = new SharedHelper(this).getUser();
		listdata = new ArrayList<Map<String, Object>>();
		adapter = new UserFansAdapter(this, listdata);
		pull = (PullToRefreshListView) findView(R.id.pull_refresh_list);
		pull.setMode(PullToRefreshBase.Mode.BOTH);
		pull.getRefreshableView().setAdapter(adapter);
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.now(UserFansActivity.this));
				// Reset so the next result replaces the list instead of being appended.
				page = 1;
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.now(UserFansActivity.this));
				new GetDataTask().execute();
			}
		});
		new GetDataTask().execute();
		// Showing the dialog after execute still works, because onPostExecute runs on the main
		// thread, which stays busy in onCreate until this line has run.
		prodialog = ProgressDialog.show(this, "", "");
	}

	class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// With page 0 no request is made; the empty list returned makes onPostExecute show the
			// done toast again.
			if (page > 0) {
				try {
					String content = new HttpService().get(HttpURL.USER_INFOR_FANS
							+ "&token=" + user.getToken() + "&page=" + page);
					list = new JSONUtil().arrToList(new JSONObject(content).getJSONArray("data"));
				} catch (Exception e) {
					e.printStackTrace();
					// Null marks a failed request or parse; page is left unchanged, so the next
					// pull retries the same page.
					list = null;
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// 空页表示加载完毕
			if (result != null && result.size() > 0) {
				// Example: page 1 with 10 rows replaces the list and sets page to 2, and page 2
				// with 10 more appends them and sets 3. A failed pull-down leaves the old rows in
				// place.
				if (page == 1)
					listdata.clear();
				listdata.addAll(result);
				adapter.notifyDataSetChanged();
				page++;
			} else if (result != null) {
				page = 0;
				Toast.makeText(UserFansActivity.this, "数据加载完成", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(UserFansActivity.this, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
			}
			pull.onRefreshComplete();
			prodialog.dismiss();
		}
	}
}
