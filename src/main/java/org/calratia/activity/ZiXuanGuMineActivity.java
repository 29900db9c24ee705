/*
 * Shows the signed-in user's watchlist, using the token read from SharedHelper. onCreate fetches
 * page 1 on a background thread and posts the outcome to handler as what 0 (reply), 1 (bad URL) or
 * 2 (I/O failure). A share request from the menu also arrives at handler, as what 5. When the
 * reply has rows, handler fills the list and creates handler_delete, which receives removal
 * replies (what 0) and the current-income reply (what 1). A removal is confirmed in a dialog,
 * applied to the list at once and sent to the server afterwards; an empty watchlist, on load or
 * after the last removal, opens ZiXuanGuAddActivity instead.
 */
package org.calratia.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calratia.R;
import org.calratia.adapter.ZiXuanGuMineAdapter;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.http.StateConfig;
import org.calratia.utils.JSONUtil;
import org.calratia.utils.SharedHelper;
import org.calratia.wxapi.WeiXinFun;

public class ZiXuanGuMineActivity  extends SuperFragmentActivity{
	ListView listview;
	BUser user;
	/**
	 * Used only for the short buzz that marks a long press on a row.
	 */
	private Vibrator vibrator;
	/**
	 * Shown with an empty title and message while the first page loads; handler dismisses it on
	 * every message it receives.
	 */
	ProgressDialog prodialog;
	/** 自选股总数，随移除增减 */
	int total;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixuangu_mine);
		setMenu();
		setTitle(R.string.zixuangu_title);
		listview = (ListView)findView(R.id.zixuangu_listview_mine);
		SharedHelper helper = new SharedHelper(ZiXuanGuMineActivity.this);
		user = helper.getUser();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
		prodialog = ProgressDialog.show(ZiXuanGuMineActivity.this, "", "");
		new Thread(){
			@Override
			public void run() {
				String token = user.getToken();
				Message msg = new Message();
				try{
					// Only page 1 is requested; this screen asks for no other page.
					String content = new HttpService().get(HttpURL.ZXG_MINE+"?token="+token+"&page=1");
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
		
	}
	
	Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			
			// Runs for every message, so share replies also reach it after the dialog has closed;
			// dismissing a dialog that is not showing does nothing.
			prodialog.dismiss();
			switch (msg.what) {
			case 0:
				try{
					String content = msg.obj.toString();
					JSONObject obj = new JSONObject(content);
					// The total arrives as a string; "0" means there is nothing to show, so the
					// add screen replaces this one and no list is built.
					if(obj.getString("total").equals("0")){
						Intent intent = new Intent(ZiXuanGuMineActivity.this,ZiXuanGuAddActivity.class);
						startActivity(intent);
						finish();
					}else{
						JSONArray objarr = obj.getJSONArray("data");
						// The adapter, the long-press code and the put-back runnable all share
						// this list; each changes it on the main thread and then calls
						// notifyDataSetChanged.
						final List<Map<String, Object>> list = new JSONUtil().arrToList(objarr);
					    final ZiXuanGuMineAdapter zxma = new ZiXuanGuMineAdapter(ZiXuanGuMineActivity.this, list);
						listview.setAdapter(zxma);
						TextView myzxg_num = (TextView)findView(R.id.myzxg_num);
						myzxg_num.setText("自选股数："+obj.getString("total"));
						// total starts from the server's count, not list.size(), and each removal
						// or put-back moves it by one; a non-numeric total throws and ends in the
						// data-error toast.
						total = Integer.parseInt(obj.getString("total"));
						// This handler is created on the main thread, so its messages and posted
						// runnables run there and may touch views and the list.
						final Handler handler_delete = new Handler(){
							@Override
							public void handleMessage(Message msg) {
								switch(msg.what){
								case 0:
									try{
										// A state other than STATE_10000 only shows the text
										// mapped in StateConfig.STATE_MSG; the row stays removed,
										// because the put-back runs only when the request itself
										// throws.
										String state = ((JSONObject)msg.obj).getString("state");
										if(!state.equals(StateConfig.STATE_10000)){
											Toast.makeText(ZiXuanGuMineActivity.this, StateConfig.STATE_MSG.get(state), Toast.LENGTH_SHORT).show();
										}
									}catch(Exception e){
										Toast.makeText(ZiXuanGuMineActivity.this, "移除失败", Toast.LENGTH_SHORT).show();
									}
									break;
								case 1:
									try{
										JSONObject obj = (JSONObject)msg.obj;
										TextView my_earning = (TextView)findView(R.id.my_earning);
										// currentIncome is placed into the HTML markup exactly as
										// received and rendered through Html.fromHtml.
										String cutext = "当前盈利：<strong><font color='#00CCFF' face='arial' size='8'>"
												+obj.getString("currentIncome")+"</font></strong>";
										my_earning.setText(Html.fromHtml(cutext));
									}catch(Exception e){
										e.printStackTrace();
									}
									break;
								}
							}
						};
						listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
							@SuppressWarnings("deprecation")
							@Override
							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									final int position, long id) {
								vibrator.vibrate(30);
								// The row's map is captured here: its id goes to the server, and
								// the same map is put back if the request fails.
								final Map<String,Object> data = list.get(position);
								AlertDialog.Builder build = new AlertDialog.Builder(ZiXuanGuMineActivity.this);
								build.setTitle("删除");
								build.setMessage("移除自选股？");
								build.setNegativeButton("取消", new AlertDialog.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
								build.setPositiveButton("移除", new AlertDialog.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										new Thread(){
											@Override
											public void run() {
												try{
													Map<String, String> map = new HashMap<String, String>();
													map.put("token", user.getToken());
													// A row with no "id" value throws here and takes the
													// put-back path.
													map.put("id", data.get("id").toString());
													String content = new HttpService().get(HttpURL.ZXG_CANCEL, map);
													Message msg = new Message();
													msg.obj = new JSONObject(content);
													msg.what = 0;
													handler_delete.sendMessage(msg);
												}catch(Exception e){
													e.printStackTrace();
													// 移除没有成功：把这一行放回去，并告诉用户
													handler_delete.post(new Runnable(){
														@Override
														public void run() {
															// Clamping keeps the index valid if other rows were
															// removed in the meantime. With 3 rows, removing
															// position 2 and then position 0 leaves 1 row, so a
															// failed first removal reinserts at min(2, 1) = 1,
															// the end.
															list.add(Math.min(position, list.size()), data);
															zxma.notifyDataSetChanged();
															total++;
															myzxg_num.setText("自选股数："+total);
															Toast.makeText(ZiXuanGuMineActivity.this, "移除失败", Toast.LENGTH_SHORT).show();
														}
													});
												}
											}
										}.start();
										// The row leaves list and the adapter straight away,
										// without waiting for the request started above.
										// handler_delete reports the server's answer; a failed
										// request puts the row back.
										list.remove(position);
										zxma.notifyDataSetChanged();
										// 数量随之减一，移空后转到添加界面
										total--;
										myzxg_num.setText("自选股数："+total);
										if(total == 0){
											startActivity(new Intent(ZiXuanGuMineActivity.this,ZiXuanGuAddActivity.class));
											finish();
										}
									}
								});
								AlertDialog dialog = build.create();
								dialog.show();
								// Returning false leaves the long click unconsumed.
								return false;
							}
						});
						// The count request starts only after the list is shown, and its reply
						// goes to handler_delete as what 1; a failure is only logged.
						new Thread(){
							@Override
							public void run() {
								try{
									Map<String, String> map = new HashMap<String, String>();
									map.put("token", user.getToken());
									String content = new HttpService().get(HttpURL.ZXG_MINE_COUNT, map);
									Message msg = new Message();
									msg.obj = new JSONObject(content);
									msg.what = 1;
									handler_delete.sendMessage(msg);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}.start();
					}
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(ZiXuanGuMineActivity.this, R.string.gobal_data_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				// Also reached by a share request whose URL is malformed.
				Toast.makeText(ZiXuanGuMineActivity.this, R.string.gobal_url_error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(ZiXuanGuMineActivity.this, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
				break;
			// Share reply from the menu: on STATE_10000, the first entry of data supplies the
			// message, which is sent from another thread with copytitle in both of the first two
			// arguments.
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
										WeiXinFun wxf = new WeiXinFun(ZiXuanGuMineActivity.this);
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
	
	/**
	 * add and search open the same search screen.
	 */
	public void add(View view){
		Intent intent = new Intent(ZiXuanGuMineActivity.this,ZiXuanGuSearchActivity.class);
		startActivity(intent);
	}
	
	public void search(View view){
		Intent intent = new Intent(ZiXuanGuMineActivity.this,ZiXuanGuSearchActivity.class);
		startActivity(intent);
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
			// Share content is fetched off the main thread and handed to handler as what 5 on
			// success, or as what 1 or 2 on failure.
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
	
}
