/*
 * Shows another user's investment portfolios, taking that user's id and display name from the
 * launching intent. A background thread fetches the user's profile and posts the outcome to a
 * main-thread handler. The handler fills in the avatar and real name, or shows a URL or network
 * error toast. Meanwhile GetDataTask fetches portfolio pages into listdata, which the adapter
 * renders; pull-down reloads from page 1 and pull-up appends the next page. The page field carries
 * the paging state from task to task, with 0 meaning no more data. Tapping a row opens the
 * portfolio detail screen with that row's id and name.
 */
package org.calratia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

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

public class ZiXuanGuFriendGroupActivity extends SuperActivity {

	ProgressDialog prodialog;

	ZiXuanGuMineGroupAdapter adapter;

	PullToRefreshListView pull;
	ListView listview;
	List<Map<String, Object>> listdata;
	GetDataTask task;
	BUser user;

	ImageView avatar;
	TextView name;
	/**
	 * Id of the user whose portfolios are shown; it is sent with the profile request and with
	 * every list request.
	 */
	String uid;

	/**
	 * Next page to request. It starts at 1 and goes up by one after each non-empty page. It
	 * becomes 0 once a page comes back empty, and then no request is made until a pull-down resets
	 * it.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixuangu_friend_group);
		Bundle bundle = getIntent().getExtras();
		uid = bundle.getString("uid");
		String uname = bundle.getString("name") + "的投资组合";
		setTitle(uname);
		user = new SharedHelper(this).getUser();
		avatar = (ImageView) findView(R.id.avatar);
		name = (TextView) findView(R.id.name);

		// The profile request runs off the main thread and sets what to one of three codes for the
		// handler: 0 with the response text on success, 1 for a malformed URL, 2 for an I/O
		// failure.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				HttpService hs = new HttpService();
				StringBuffer sb = new StringBuffer();
				sb.append(HttpURL.USER_INFOR_BYID).append("?token=")
						.append(user.getToken()).append("&uid=").append(uid);

				try {
					String content = hs.get(sb.toString());
					msg.obj = content;
					msg.what = 0;
				} catch (MalformedURLException e) {
					msg.what = 1;
					e.printStackTrace();
				} catch (IOException e) {
					msg.what = 2;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}

		}.start();

		listdata = new ArrayList<Map<String, Object>>();
		adapter = new ZiXuanGuMineGroupAdapter(this, listdata);

		pull = (PullToRefreshListView) findView(R.id.pull_refresh_list);
		pull.setMode(PullToRefreshBase.Mode.BOTH);

		TextView tip = (TextView) LayoutInflater.from(this).inflate(
				R.layout.empty, null).findViewById(R.id.tip);
		tip.setText("暂时没有投资组合......");
		pull.setEmptyView(tip);

		listview = pull.getRefreshableView();
		listview.setAdapter(adapter);

		pull.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// # 传递：id、组合名称
				Intent intent = new Intent(ZiXuanGuFriendGroupActivity.this,
						ZiXuanGuGroupDetailActivity.class);
				// The pull-to-refresh list counts its pull indicator header as position 0, so the
				// data index is one less than the clicked position.
				Map<String, Object> obj = listdata.get(position - 1);
				intent.putExtra("id", obj.get("id").toString());
				intent.putExtra("name", obj.get("name").toString());
				startActivity(intent);
			}
		});

		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						TimeUtil.now(ZiXuanGuFriendGroupActivity.this));
				// Resetting to 1 restarts paging after the end was reached, and it makes
				// onPostExecute clear the old rows before adding the fresh first page.
				page = 1;
				task = new GetDataTask();
				task.execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉刷新
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						TimeUtil.now(ZiXuanGuFriendGroupActivity.this));
				task = new GetDataTask();
				task.execute();
			}
		});

		prodialog = ProgressDialog.show(ZiXuanGuFriendGroupActivity.this, "",
				"");
		task = new GetDataTask();
		task.execute();
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages are handled there;
	 * handleMessage runs only after onCreate has returned, so prodialog has already been shown.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			prodialog.dismiss();
			switch (msg.what) {
			case 0:
				try {
					String body = msg.obj.toString();
					JSONObject bodyobj = new JSONObject(body);
					// Avatar and name are set only when the state is the success code; any other
					// state, or a parse error, leaves the views as laid out.
					if (bodyobj.getString("state").equals(StateConfig.STATE_10000)) {
						UrlImageViewHelper.setUrlDrawable(avatar,
								bodyobj.getString("face"));
						name.setText(bodyobj.getString("realname"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(ZiXuanGuFriendGroupActivity.this,
						R.string.gobal_url_error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(ZiXuanGuFriendGroupActivity.this,
						R.string.gobal_intenet_error, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}

	};

	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// A page of 0 means the end was reached, so no request is made and an empty list is
			// returned, which onPostExecute again treats as the end.
			if (page > 0) {
				try {
					HttpService hs = new HttpService();
					StringBuffer sb = new StringBuffer();
					sb.append(HttpURL.ZXG_FRIEND_GROUP).append("?token=")
							.append(user.getToken()).append("&page=")
							.append(page).append("&uid=").append(uid);

					String content = hs.get(sb.toString());

					JSONObject obj = new JSONObject(content);
					if (obj.getString("state").contains(StateConfig.STATE_10000)) {
						JSONArray arr = obj.getJSONArray("data");
						list = new JSONUtil().arrToList(arr);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// Null marks a failed request, which is not the same as an empty list meaning
					// no more data.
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
			if (prodialog != null) {
				prodialog.dismiss();
			}

			// A failed request yields null: the error is shown and page stays, so the next pull
			// asks again. An empty list is the end.
			if (result != null && result.size() > 0) {
				// Example: the first load at page 1 returns 10 rows, so the list is cleared,
				// filled and page becomes 2. A pull-up then asks for page 2; if that returns
				// nothing, page becomes 0 and the completion toast shows.
				if (page == 1) {
					listdata.clear();
				}
				listdata.addAll(result);
				adapter.notifyDataSetChanged();
				page++;
			} else if (result != null) {
				page = 0;
			} else {
				Toast.makeText(ZiXuanGuFriendGroupActivity.this, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
			}

			if (page == 0) {
				Toast.makeText(ZiXuanGuFriendGroupActivity.this, "数据加载完成",
						Toast.LENGTH_SHORT).show();
			}
			// Runs on every outcome, so the pull indicator stops after an error or at the end as
			// well.
			pull.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
