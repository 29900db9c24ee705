/*
 * Shows today's Qianhai list with a checkbox on each row. The user is read from SharedHelper in
 * the constructor, or in onCreateView when the fragment was rebuilt without an activity. A worker
 * thread requests QH_TODAY and posts a Message to handler, which fills the list or shows the
 * nodata view. Row taps toggle a row's checkbox, and selectAll copies one checkbox's state to the
 * visible rows.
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.calratia.R;
import org.calratia.adapter.QianhaiTodayAdapter;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.utils.JSONUtil;
import org.calratia.utils.SharedHelper;
import org.calratia.utils.UILookup;

public class QianhaiTodayFragment extends Fragment {

	Activity activity;
	ListView listview;
	ProgressDialog prodialog;
	QianhaiTodayAdapter adapter;
	BUser user;
	/**
	 * Shown only when the server returns an empty data array, and hidden otherwise.
	 */
	TextView nodata;

	/** 系统重建界面（如旋转屏幕）时用的无参构造，activity 在 onCreateView 里取 */
	public QianhaiTodayFragment() {
	}

	public QianhaiTodayFragment(Activity activity) {
		this.activity = activity;
		SharedHelper helper=new SharedHelper(activity);
		user=helper.getUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if(activity==null){
			activity=getActivity();
			// The one-argument constructor already loaded the user, so it is loaded again here
			// only on the no-argument path.
			user=new SharedHelper(activity).getUser();
		}
		View view = inflater.inflate(R.layout.qianhai_today, null);
		UILookup look = new UILookup(view);
		
		nodata= look.findViewById(R.id.nodata);
		
		listview = look.findViewById(R.id.qianhai_listview_today);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adview, View view, int position,
					long id) {
				
				// Assumes the row layout is a LinearLayout whose first child is a LinearLayout
				// holding the CheckBox first; a different row layout would throw
				// ClassCastException here.
				LinearLayout layout=(LinearLayout) view;
				LinearLayout layout1=(LinearLayout) layout.getChildAt(0);
				CheckBox box=(CheckBox) layout1.getChildAt(0);
				
				box.setChecked(box.isChecked()?false:true);
			}
		});
		prodialog = ProgressDialog.show(activity, "", "");

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					String url = HttpURL.QH_TODAY + "?token="+ user.getToken();
					String result = new HttpService().get(url);
					msg.what = 0;
					msg.obj = result;
				} catch (MalformedURLException e) {
					msg.what = 1;
					e.printStackTrace();
				} catch (IOException e) {
					msg.what = 2;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			};
		}.start();

		return view;
	}

	/**
	 * Expects view to be a CheckBox. It loops over the list's child views, which are only the rows
	 * currently laid out, not every item in the adapter.
	 */
	public void selectAll(View view) {
		CheckBox sallBox=(CheckBox) view;
		boolean checked=sallBox.isChecked();
		for(int i=0;i<listview.getChildCount();i++){ 
			CheckBox cb=(CheckBox) listview.getChildAt(i).findViewById(R.id.check);
			cb.setChecked(checked);
		} 
	}

	
	
	/**
	 * Runs on the thread that constructed the fragment, where the views and toasts can be used.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			prodialog.dismiss();
			switch (msg.what) {
			case 0:
				try {
					String info = msg.obj.toString();
					JSONObject json = new JSONObject(info);
					JSONArray arr = json.getJSONArray("data");
					
					// The nodata flag is set before the adapter is built, so an empty result still
					// installs an empty adapter, which clears any earlier rows.
					if(arr.length()<=0){
						nodata.setVisibility(View.VISIBLE);
					}else{
						nodata.setVisibility(View.GONE);
					}
					
					JSONUtil util = new JSONUtil();
					List<Map<String, Object>> list = util.arrToList(arr);
					adapter = new QianhaiTodayAdapter(activity, list);
					listview.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, R.string.gobal_data_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				Toast.makeText(activity, R.string.gobal_url_error,Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(activity, R.string.gobal_intenet_error,Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

}
