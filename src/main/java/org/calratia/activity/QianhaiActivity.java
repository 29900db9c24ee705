/*
 * Hosts the tabbed pages of the Qianhai screen and lets the user bind stock symbols to the account
 * on the server. onCreate keeps a RadioGroup and a ViewPager in step, each selecting the other by
 * index. The layout's click handlers selectAll, bind and bindAll work on the list with id
 * qianhai_listview_today shown by a page. The two bind calls send a GET on a worker thread and
 * report through handler, which runs on the main thread.
 */
package org.calratia.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

import org.calratia.R;
import org.calratia.adapter.QianhaiTodayAdapter;
import org.calratia.bean.BUser;
import org.calratia.fragment.QianhaiTabsPagerAdapter;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.utils.SharedHelper;

public class QianhaiActivity extends SuperFragmentActivity {

	BUser user;

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// These codes are set by the worker threads in bind and bindAll: 0 means the request
			// completed (the reply is printed, not checked), 1 a malformed URL, and 2 any other
			// I/O failure.
			switch (msg.what) {
			case 0:
				AlertDialog.Builder dialog = new AlertDialog.Builder(QianhaiActivity.this);
				dialog.setTitle("提示");
				dialog.setMessage("绑定完成！");
				dialog.setNegativeButton("确定", null);
				dialog.create().show();
				break;
			case 1:
				Toast.makeText(QianhaiActivity.this, R.string.gobal_url_error,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(QianhaiActivity.this, R.string.gobal_intenet_error,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qianhai);
		this.setTitle(R.string.qianhai_title);
		this.setMenu();
		
		SharedHelper helper = new SharedHelper(this);
		user = helper.getUser();
		
		final RadioGroup tab = (RadioGroup) findView(R.id.tab_main);
		final ViewPager pager = (ViewPager) findView(R.id.qianhai_main_pager);
		
		FragmentManager manager = getSupportFragmentManager();
		
		((RadioButton)tab.getChildAt(0)).setChecked(true);
		
		tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button's position among its siblings is used as the page index, so
				// the buttons must be direct children in the same order as the pager's pages.
				int index = group.indexOfChild(findViewById(checkedId));
				pager.setCurrentItem(index);
			}
		});
		
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((RadioButton)tab.getChildAt(position)).setChecked(true);
			}
		});
		
		QianhaiTabsPagerAdapter pageradapter = 
				new QianhaiTabsPagerAdapter(manager,this);
		
		pager.setAdapter(pageradapter);
	}
	
	/**
	 * 选择所有
	 * @param view
	 */
	public void selectAll(View view){
		CheckBox all = (CheckBox) view;
		ListView list = (ListView) findView(R.id.qianhai_listview_today);
		QianhaiTodayAdapter adapter = (QianhaiTodayAdapter) list.getAdapter();
		boolean checked = all.isChecked();
		for(int i=0;i<adapter.getCount();i++){
			// Each row's view is built by getView with no view to reuse; the cast chain needs a
			// LinearLayout row whose first child is a LinearLayout holding the CheckBox first, or
			// it throws ClassCastException.
			LinearLayout layout = (LinearLayout) adapter.getView(i, null, null);
			LinearLayout layout1 = (LinearLayout) layout.getChildAt(0);
			CheckBox box = (CheckBox) layout1.getChildAt(0);
			box.setChecked(checked);
		}
		// Redraws the list after every row's box is set to the master box's state.
		adapter.notifyDataSetChanged();
	}
	/**
	 * 绑定全部
	 * @param view
	 */
	public void bindAll(View view){
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
					HttpService service = new HttpService();
					// Only the token goes in the query; no symbols are sent.
					String url = HttpURL.ZXG_ZUHE_SAVE+"?token="+user.getToken();
					String content = service.get(url);
					System.out.println(content);
					msg.what=0;
				} catch (MalformedURLException e) {
					msg.what=1;
					e.printStackTrace();
				} catch (IOException e) {
					msg.what=2;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Comma-joined symbols of the checked rows. bind() builds it and hands its worker thread a copy.
	 */
	String codes = "";
	/**
	 * 绑定
	 * @param view
	 */
	public void bind(View view){
		ListView list = (ListView) findView(R.id.qianhai_listview_today);
		final SharedHelper helper = new SharedHelper(this);
		QianhaiTodayAdapter adapter = (QianhaiTodayAdapter) list.getAdapter();
		codes = "";
		for(int i=0;i<adapter.getCount();i++){
			LinearLayout layout = (LinearLayout) adapter.getView(i, null, null);
			LinearLayout layout1 = (LinearLayout) layout.getChildAt(0);
			CheckBox box = (CheckBox) layout1.getChildAt(0);
			if(box.isChecked()){
				Map<String,Object> map = (Map<String,Object>) adapter.getItem(i);
				// Example: rows with symbols A and B checked give "A,B," here, and the trailing
				// comma is cut below to leave "A,B".
				codes+=map.get("symbol") + ",";
			}
		}
		// No box checked leaves codes empty, so only a toast is shown and no request is made.
		if(codes.trim().length() <= 0){
			Toast.makeText(this, "您没有选择任何股！", Toast.LENGTH_SHORT).show();
		}else{
			codes = codes.substring(0, codes.length()-1);
			// 线程只读这份拷贝，再点一次绑定重置 codes 也不影响它
			final String symbols = codes;
			new Thread(){
				@Override
				public void run() {
					Message msg = new Message();
					try {
						HttpService service = new HttpService();
						// The token is read fresh from SharedHelper on the worker thread, and the
						// symbols go into the query string as joined.
						String url = HttpURL.ZXG_SAVE+"?token="+helper.getUser().getToken()+"&symbol="+symbols;
						String content = service.get(url);
						System.out.println(content);
						msg.what=0;
					} catch (MalformedURLException e) {
						msg.what=1;
						e.printStackTrace();
					} catch (IOException e) {
						msg.what=2;
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}.start();
			
		}
	}
}
