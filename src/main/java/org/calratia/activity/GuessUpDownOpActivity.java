/*
 * Shows another user's guess record (avatar, name, history list and latest income) and lets the
 * signed-in user bet up or down on that user. onCreate fetches the record on a worker thread using
 * the stored token and the "userid" extra, and handler fills the views on the main thread. up and
 * down open the same stake dialog and check the amount against the locally stored coin balance.
 * They then send the bet on a worker thread, and handler_up subtracts the stake from that balance
 * and saves the user through helper.
 */
package org.calratia.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.calratia.R;
import org.calratia.adapter.GuessUpDownOpAdapter;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.http.StateConfig;
import org.calratia.imageload.ImageLoader;
import org.calratia.utils.JSONUtil;
import org.calratia.utils.SharedHelper;
import org.calratia.utils.UILookup;

public class GuessUpDownOpActivity extends SuperActivity {
	TextView name, yest_earning;
	ImageView avatar;
	ListView listview;

	SharedHelper helper;
	BUser user;
	/**
	 * Shown at the end of onCreate and dismissed by handler whatever the result code is.
	 */
	ProgressDialog prodialog;

	/**
	 * Id of the user whose record is shown; it is also sent as betUser with every bet.
	 */
	String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guessupdown_op);
		setTitle(R.string.guess_title);
		// The launching intent must carry extras with a "userid" string, or getExtras() can be
		// null here.
		userid = getIntent().getExtras().getString("userid");
		helper = new SharedHelper(this);
		user = helper.getUser();

		listview = (ListView) findView(R.id.guessupdown_listview_history);
		name = (TextView) findView(R.id.name);
		avatar = (ImageView) findView(R.id.avatar);
		yest_earning = (TextView) findView(R.id.yest_earning);

		// The request runs off the main thread; handler receives what 0 with the body on success,
		// 1 for a malformed URL, or 2 for an I/O failure.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					HttpService http = new HttpService();
					String content = http.get(HttpURL.GUESS_USER_RECORD
							+ "?token=" + user.getToken() + "&userid=" + userid);
					msg.what = 0;
					msg.obj = content;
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
		// handler runs on the main thread, which is still inside onCreate, so prodialog is
		// assigned before handleMessage can call dismiss.
		prodialog = ProgressDialog.show(this, "", "");
	}

	/**
	 * 返回指定id的用户信息
	 */
	Handler handler = new Handler() {
		// Only case 0 updates the screen; for codes 1 and 2 the dialog closes and nothing else is
		// shown.
		public void handleMessage(android.os.Message msg) {
			prodialog.dismiss();
			switch (msg.what) {
			case 0:
				try {
					// The body is expected to be an object with "face", "name" and a "data" array
					// of history entries.
					JSONObject obj = new JSONObject(msg.obj.toString());
					// 头像
					ImageLoader load = new ImageLoader(
							GuessUpDownOpActivity.this);
					load.load(avatar, obj.getString("face"));

					// 名字
					name.setText(obj.getString("name"));

					// 列表
					JSONUtil util = new JSONUtil();
					List<Map<String, Object>> data = util.arrToList(obj
							.getJSONArray("data"));

					listview.setAdapter(new GuessUpDownOpAdapter(
							GuessUpDownOpActivity.this, data));

					// 计算出昨日收益
					if (data.size() > 0) {
						yest_earning.setText(data.get(0).get("income")
								.toString());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			}
		};
	};

	/**
	 * Handles the reply to a bet sent from up or down; what uses the same 0/1/2 codes as the
	 * record request.
	 */
	Handler handler_up = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					String code = obj.getString("state");
					if (code.equals(StateConfig.STATE_10000)) {
						Bundle b = msg.getData();
						// "ynum" exists only when the request succeeded, because the worker thread
						// adds the Bundle after the response arrives.
						double num = b.getDouble("ynum");
						double coin = Double
								.parseDouble(GuessUpDownOpActivity.this.user
										.getCoin());
						// The new balance is formatted to two decimals, e.g. balance "12.50" minus
						// stake 3 gives 9.5, stored as "9.50".
						double result = coin - num;
						DecimalFormat df = new DecimalFormat("0.00");
						GuessUpDownOpActivity.this.user.setCoin(df
								.format(result));

						// 更新本地数据
						GuessUpDownOpActivity.this.helper
								.putUser(GuessUpDownOpActivity.this.user);
						Toast.makeText(GuessUpDownOpActivity.this, "操作成功",
								Toast.LENGTH_SHORT).show();
					} else {
						// Any other state code is shown through the StateConfig.STATE_MSG text for
						// that code.
						Toast.makeText(GuessUpDownOpActivity.this,
								StateConfig.STATE_MSG.get(code),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			case 1:
				// url错误
				Toast.makeText(GuessUpDownOpActivity.this,
						R.string.gobal_url_error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// 网络错误
				Toast.makeText(GuessUpDownOpActivity.this,
						R.string.gobal_intenet_error, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};

	/**
	 * Opens the stake dialog for an up bet (betType "1"); the positive button validates the amount
	 * before any request is sent.
	 */
	public void up(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("压涨");
		LayoutInflater inf = LayoutInflater.from(this);
		View dialogview = inf.inflate(R.layout.guessupdown_doit, null);
		TextView coin = new UILookup(dialogview)
				.findViewById(R.id.coin);
		// The dialog shows the locally stored balance, not a freshly fetched one.
		coin.setText(user.getCoin());
		builder.setView(dialogview);

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog aldialog = (AlertDialog) dialog;
				// The amount field lives in the inflated dialog view, so it is looked up through
				// the dialog.
				EditText editText_num = (EditText) aldialog
						.findViewById(R.id.num);

				final String num = editText_num.getText().toString();

				// Both parses sit in the try, so empty or non-numeric input gives the "enter
				// correctly" toast; e.g. balance "5.00" with input "8" gives the "not enough
				// coins" toast instead.
				try {
					// 判断钱币是否足够
					if (Double.parseDouble(GuessUpDownOpActivity.this.user
							.getCoin()) < Double.parseDouble(num)) {
						Toast.makeText(GuessUpDownOpActivity.this, "您的钱币不足，请先充值！",
								Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e1) {
					Toast.makeText(GuessUpDownOpActivity.this, "请正确输入您的钱币数量！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				final Map<String, String> map = new HashMap<String, String>();
				map.put("token", GuessUpDownOpActivity.this.user.getToken());
				map.put("betUser", GuessUpDownOpActivity.this.userid);
				// "1" marks an up bet; down sends "-1" with otherwise identical parameters.
				map.put("betType", "1");
				map.put("coin", num);

				new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
						try {
							HttpService http = new HttpService();
							String content = http.get(HttpURL.GUESS_PRESS, map);
							msg.what = 0;
							msg.obj = content;

							Bundle b = new Bundle();
							// The stake travels with the reply so handler_up can deduct it only
							// once the server has answered.
							b.putDouble("ynum", Double.parseDouble(num));
							msg.setData(b);
						} catch (MalformedURLException e) {
							msg.what = 1;
							e.printStackTrace();
						} catch (IOException e) {
							msg.what = 2;
							e.printStackTrace();
						}
						handler_up.sendMessage(msg);
					}
				}.start();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Same flow as up; only the dialog title and betType "-1" differ.
	 */
	public void down(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("压跌");
		LayoutInflater inf = LayoutInflater.from(this);
		View dialogview = inf.inflate(R.layout.guessupdown_doit, null);
		TextView coin = new UILookup(dialogview)
				.findViewById(R.id.coin);
		coin.setText(user.getCoin());
		builder.setView(dialogview);

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog aldialog = (AlertDialog) dialog;
				EditText editText_num = (EditText) aldialog
						.findViewById(R.id.num);

				final String num = editText_num.getText().toString();

				try {
					// 判断钱币是否足够
					if (Double.parseDouble(GuessUpDownOpActivity.this.user
							.getCoin()) < Double.parseDouble(num)) {
						Toast.makeText(GuessUpDownOpActivity.this, "您的钱币不足，请先充值！",
								Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e1) {
					Toast.makeText(GuessUpDownOpActivity.this, "请正确输入您的钱币数量！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				final Map<String, String> map = new HashMap<String, String>();
				map.put("token", GuessUpDownOpActivity.this.user.getToken());
				map.put("betUser", GuessUpDownOpActivity.this.userid);
				// "-1" marks a down bet.
				map.put("betType", "-1");
				map.put("coin", num);

				new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
						try {
							HttpService http = new HttpService();
							String content = http.get(HttpURL.GUESS_PRESS, map);
							msg.what = 0;
							msg.obj = content;

							Bundle b = new Bundle();
							b.putDouble("ynum", Double.parseDouble(num));
							msg.setData(b);
						} catch (MalformedURLException e) {
							msg.what = 1;
							e.printStackTrace();
						} catch (IOException e) {
							msg.what = 2;
							e.printStackTrace();
						}
						handler_up.sendMessage(msg);
					}
				}.start();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
}
