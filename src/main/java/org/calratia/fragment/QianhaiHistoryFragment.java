/*
 * Loads the history list once when the view is created. A plain thread requests QH_HISTORY with
 * the user's token and sends a Message to handler: what 0 carries the response body, 1 means a
 * malformed URL, and 2 means an I/O failure. handleMessage dismisses the progress dialog, parses
 * the data array into maps, and sets a new QianhaiHistoryAdapter, or shows a toast that matches
 * the code.
 */
package org.calratia.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.calratia.R;
import org.calratia.adapter.QianhaiHistoryAdapter;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.utils.JSONUtil;
import org.calratia.utils.SharedHelper;
import org.calratia.utils.UILookup;

public class QianhaiHistoryFragment extends Fragment {
	Activity activity;
	ListView listview;
	ProgressDialog prodialog;
	BUser user;
	
	/** 系统重建界面（如旋转屏幕）时用的无参构造，activity 在 onCreateView 里取 */
	public QianhaiHistoryFragment() {
	}

	public QianhaiHistoryFragment(Activity activity) {
		this.activity=activity;
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(activity==null){
			activity=getActivity();
		}
		SharedHelper helper=new SharedHelper(activity);
		// Read before the thread starts, because the thread builds its URL from this user's token.
		user=helper.getUser();
		
		View view = inflater.inflate(R.layout.qianhai_history, null); 
		UILookup look=new UILookup(view);
		listview= look.findViewById(R.id.qianhai_listview_history);
		prodialog=ProgressDialog.show(activity, "", ""); 
		
		new Thread(){ 
			public void run() {
				Message msg=new Message();
				try {
					
					String url=HttpURL.QH_HISTORY+"?token="+user.getToken();
					String result=new HttpService().get(url);
					msg.what=0;
					msg.obj=result;
				} catch (MalformedURLException e) {
					msg.what=1;
					e.printStackTrace();
				} catch (IOException e) {
					msg.what=2;
				}
				// Hands the result to the main-thread handler, because the list and toasts must
				// not be touched from this worker thread.
				handler.sendMessage(msg);
			};
		}.start();
		
		return view;
	}  
	
	/**
	 * Created with no looper argument while the fragment is being constructed, so it runs
	 * handleMessage on the thread that built the fragment.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Dismissed first so the dialog closes on every outcome, including parse errors.
			prodialog.dismiss();
			switch(msg.what){
			case 0:
				try{
					String info=msg.obj.toString();
					JSONObject json = new JSONObject(info);
					JSONArray arr = json.getJSONArray("data");
					JSONUtil util=new JSONUtil();
					List<Map<String,Object>> list=util.arrToList(arr);
					listview.setAdapter(new QianhaiHistoryAdapter(activity, list));
				}catch (Exception e) { 
					e.printStackTrace();
					Toast.makeText(activity, R.string.gobal_data_error, Toast.LENGTH_SHORT).show();
				}
				
				break;
			case 1:
				Toast.makeText(activity, R.string.gobal_url_error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(activity, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
}
