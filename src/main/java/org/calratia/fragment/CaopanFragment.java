/*
 * Shows a pull-to-refresh list of CAOPAN_RECORD entries, requested with t=0 and the stored user's
 * token, one page at a time. onCreateView wires the list to a datalist that the adapter also
 * holds, then starts the first GetDataTask. Pulling down restarts from page 1, and pulling up
 * requests the current value of page. Each task fetches off the main thread, then appends rows and
 * advances page, or sets page to 0 when a page comes back empty. The field page is the only state
 * shared between the listeners and the task.
 */
package org.calratia.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import org.calratia.adapter.UserCaopanAdapter;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.utils.JSONUtil;
import org.calratia.utils.SharedHelper;
import org.calratia.utils.TimeUtil;

public class CaopanFragment extends Fragment{
	Activity activity;
	GetDataTask task;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * This is the same list object the adapter was built on, so rows reach the screen only by
	 * changing this list and then calling notifyDataSetChanged.
	 */
	List<Map<String,Object>> datalist;
	UserCaopanAdapter adapter;
	SharedHelper helper;
	BUser user;
	ListView listview;
	ProgressDialog prodialog;
	/**
	 * Holds the next page to request, and 0 means no more data. For example, pages 1 and 2 return
	 * rows, so page goes from 1 to 2 to 3; page 3 returns none, so page becomes 0. After that,
	 * tasks skip the request until a pull-down sets it back to 1.
	 */
	int page=1;
	
	/** 系统重建界面（如旋转屏幕）时用的无参构造，activity 在 onCreateView 里取 */
	public CaopanFragment() {
	}

	public CaopanFragment(Activity activity) {
		this.activity=activity;
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if(activity==null){
			activity=getActivity();
		}
		View view = inflater.inflate(R.layout.user_caopan, null);
		helper=new SharedHelper(activity);
		user = helper.getUser(); 
		
		datalist = new ArrayList<Map<String,Object>>();
		adapter=new UserCaopanAdapter(activity,datalist);
				
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview=mPullRefreshListView.getRefreshableView();
		listview.setAdapter(adapter); 
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						TimeUtil.now(activity));
				
				// Reset before the task starts, so onPostExecute clears the old rows instead of
				// appending to them.
				page=1;
				task=new GetDataTask();
				task.execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						TimeUtil.now(activity));
				
				// Page is left as it is, so this loads the page after the last one shown; when
				// page is 0 the task makes no request and only repeats the completion toast.
				task=new GetDataTask();
				task.execute();
				
				
			} 
		});

		page=1;
		task=new GetDataTask();
		task.execute();
		
		// The dialog is shown after execute, but onPostExecute runs later on this same main
		// thread, so it finds prodialog already set.
		prodialog=ProgressDialog.show(activity, "", "");
		
		return view;
	}
	
	private  class GetDataTask extends AsyncTask<Void, Void, List<Map<String,Object>>>{

		@Override
		protected List<Map<String,Object>> doInBackground(Void... params) {
			
			List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
			
			try{
				// With page 0 no request is made, and the empty list tells onPostExecute there is
				// no more data.
				if(page>0){
					HttpService service=new HttpService();
					String url=HttpURL.CAOPAN_RECORD+"?page="+page+"&t=0&token="+user.getToken();
					String result=service.get(url);
					JSONObject obj=new JSONObject(result);
					JSONArray arr = obj.getJSONArray("data");
					list=new JSONUtil().arrToList(arr);
					
					// The wait comes after parsing, so an interrupted wait still returns the
					// fetched rows.
					Thread.sleep(2000);
				}
			}catch(JSONException e){
				e.printStackTrace();
				list = null;
			}catch (MalformedURLException e) { 
				e.printStackTrace();
				list = null;
			}catch (IOException e) { 
				e.printStackTrace();
				list = null;
			}catch (InterruptedException e) { 
				e.printStackTrace();
			}
			
			// A caught failure (other than an interrupted wait) returns null, which onPostExecute
			// shows as an error, keeping the page; an empty list is no more data.
			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String,Object>> result) {
			
			// Only a non-empty page moves page forward: page 1 replaces the existing rows, and
			// later pages append to them.
			if(result!=null && result.size()>0){
				if(page==1)
					datalist.clear();
				datalist.addAll(result); 
				adapter.notifyDataSetChanged();
				page++;
			}else if(result != null){
				page=0;
			}else{
				Toast.makeText(activity, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
			}
			
			listview.requestLayout();
			
			// Stops the pull animation for every outcome, including a failed fetch.
			mPullRefreshListView.onRefreshComplete();
			if(prodialog!=null)
				prodialog.dismiss();
			
			if(page==0){
				Toast.makeText(activity, "数据加载完成", Toast.LENGTH_SHORT).show();
			}
			
			super.onPostExecute(result);
		}
	     
		
	}

}
