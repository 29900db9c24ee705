/*
 * Shows one portfolio's detail, found by the id and name extras. It displays a line chart of the
 * portfolio's income history, its name, its total income, a finished or running status, and its
 * stock list. onCreate wires up the views and starts GetDataTask, which fetches the detail JSON in
 * the background. onPostExecute then passes incomeInfo to setData for the chart and fills the
 * labels and the list. The share menu item captures the window as a bitmap and passes it to
 * WeiXinFun for sending.
 */
package org.calratia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calratia.R;
import org.calratia.adapter.ZiXuanGuGroupDetailAdapter;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.http.StateConfig;
import org.calratia.utils.JSONUtil;
import org.calratia.utils.SharedHelper;
import org.calratia.wxapi.WeiXinFun;

public class ZiXuanGuGroupDetailActivity extends SuperActivity {

	ProgressDialog prodialog;

	FrameLayout layout;
	LineChart lineChart;
	Vibrator vibrator;
	Resources res;

	LinearLayout chartlay;
	TextView lab_name;
	TextView lab_earning;
	TextView lab_time;
	TextView label_earning_desc;
	ImageView img_state;

	ZiXuanGuGroupDetailAdapter adapter;
	ListView listview;
	List<Map<String, Object>> listdata;
	GetDataTask task;
	BUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		String id = bundle.getString("id");
		String name = bundle.getString("name");
		setTitle(name);
		setContentView(R.layout.zixuangu_zuhe_detail);
		user = new SharedHelper(this).getUser();
		res = getResources();

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		listdata = new ArrayList<Map<String, Object>>();
		adapter = new ZiXuanGuGroupDetailAdapter(this, listdata);
		listview = (ListView) findView(R.id.zixuangu_listview_mine);
		listview.setAdapter(adapter);

		lab_name = (TextView) findView(R.id.name);
		lab_earning = (TextView) findView(R.id.earning);
		label_earning_desc = (TextView) findView(R.id.label_earning);

		img_state = (ImageView) findView(R.id.state);

		layout = (FrameLayout) findView(R.id.backcolor);
		chartlay = (LinearLayout) findView(R.id.chart);

		prodialog = ProgressDialog.show(ZiXuanGuGroupDetailActivity.this, "",
				"");
		task = new GetDataTask();
		task.execute(id);
	}

	/**
	 * Handles what code 0, which carries a JSONObject in obj. A state other than the success code
	 * shows the message mapped to that state; any exception while reading it shows a
	 * removal-failure toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					JSONObject result = (JSONObject) msg.obj;
					String state = result.getString("state");
					if (!state.equals(StateConfig.STATE_10000)) {
						Toast.makeText(ZiXuanGuGroupDetailActivity.this,
								StateConfig.STATE_MSG.get(state),
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(ZiXuanGuGroupDetailActivity.this, "移除失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Builds an achartengine line chart from entries with time and income fields and adds it to
	 * chartlay. Entries are read from last to first, so the last array element is plotted at x 0,
	 * and each x position gets its entry's time as a text label.
	 */
	private void setData(JSONArray dataarr) throws JSONException {

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		XYSeries series = new XYSeries("年化收益率");

		XYSeriesRenderer xyrender = new XYSeriesRenderer();
		xyrender.setColor(res.getColor(R.color.master_color));
		xyrender.setPointStrokeWidth(3);
		xyrender.setDisplayChartValues(true);
		xyrender.setLineWidth(1);
		xyrender.setDisplayChartValuesDistance(30);
		xyrender.setChartValuesSpacing(15);
		xyrender.setChartValuesTextSize(16);
		xyrender.setShowLegendItem(false);
		xyrender.setFillPoints(true);
		xyrender.setPointStyle(PointStyle.CIRCLE);

		DecimalFormat df1 = new DecimalFormat("0.00");
		xyrender.setChartValuesFormat(df1);

		renderer.addSeriesRenderer(xyrender);

		int xpos = 0;
		int len = dataarr.length();
		// Starting at the opposite extremes lets the first value set both min and max.
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for (int i = len - 1; i >= 0; i--) {
			JSONObject subobj = dataarr.getJSONObject(i);
			String date = subobj.getString("time");
			String income = subobj.getString("income");
			// Income arrives as a percentage string; the percent sign is dropped before parsing,
			// so "12.5%" plots as 12.5.
			float f = Float.parseFloat(income.replace("%", ""));
			if (min > f) {
				min = f;
			}
			if (max < f) {
				max = f;
			}
			series.add(xpos, f);
			renderer.addXTextLabel(xpos, date);
			xpos++;
		}

		// Example: with three points valued 1.5, -2 and 3, the x axis runs from -0.5 to 2.2 and
		// the y axis from -2.5 to 4.
		renderer.setXAxisMax(len - 0.8);
		renderer.setYAxisMax(max + 1);

		renderer.setXAxisMin(-0.5);
		renderer.setYAxisMin(min - 0.5);

		// Numeric x labels are turned off, so only the date text labels added in the loop appear
		// under the points.
		renderer.setXLabels(0);
		renderer.setYLabels(8);

		dataset.addSeries(series);

		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		renderer.setMarginsColor(res.getColor(R.color.master_bg_color));
		renderer.setMargins(new int[] { 10, 20, 0, 5 });
		renderer.setPointSize(5);
		renderer.setDisplayValues(true);
		renderer.setLabelsTextSize(14);
		renderer.setGridColor(Color.BLACK);
		renderer.setShowGrid(true);
		renderer.setShowGridY(true);
		renderer.setAxesColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setZoomEnabled(true);
		renderer.setLegendHeight(40);

		// Each call adds a new chart view to chartlay; setData is called once per successful load,
		// from onPostExecute.
		GraphicalView view = ChartFactory.getLineChartView(this, dataset, renderer);

		chartlay.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

	}

	private class GetDataTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null on any network or JSON failure, and onPostExecute then only dismisses the
			// dialog.
			JSONObject obj = null;
			try {
				HttpService hs = new HttpService();
				StringBuffer sb = new StringBuffer();
				sb.append(HttpURL.ZXG_MINE_GROUP_DETAIL).append("?token=")
						.append(user.getToken()).append("&id=")
						.append(params[0]);

				String content = hs.get(sb.toString());
				obj = new JSONObject(content);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (prodialog != null) {
				prodialog.dismiss();
			}

			if (result != null) {

				try {
					// The chart is built first. A JSONException here or on any later field skips
					// every step after it, including the stock list.
					setData(result.getJSONArray("incomeInfo"));
					lab_name.setText(result.getString("name"));
					String earning = result.getString("income");
					lab_earning.setText(earning);
					String state = result.getString("finish");
					// The value is not kept, but reading it means a response without a system
					// field goes to the catch like any other missing field.
					result.getString("system");

					// finish comes back as text. "true" shows the final-earning label and the
					// finished icon; otherwise the sign of the income picks the current label, so
					// "-3.2%" selects the cearning text.
					if (state.equals("true")) {
						label_earning_desc
								.setText(res
										.getString(R.string.zixuangu_label_earning_last));
						img_state.setImageDrawable(res
								.getDrawable(R.drawable.qdr_finish));
					} else {
						if (earning.startsWith("-")) {
							label_earning_desc
									.setText(res
											.getString(R.string.zixuangu_label_cearning_current));
						} else {
							label_earning_desc
									.setText(res
											.getString(R.string.zixuangu_label_yearning_current));
						}
						img_state
								.setImageDrawable(res
										.getDrawable(R.drawable.qdr_jxz));
					}

					JSONArray arr = result.getJSONArray("stocks");
					// Rows are appended to the list the adapter already holds, so notifying the
					// adapter is enough to show them.
					listdata.addAll(new JSONUtil().arrToList(arr));
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_zxg, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.share:
			WeiXinFun wxf = new WeiXinFun(this);
			// The whole window, chart included, is captured and passed to WeiXinFun to send as an
			// image.
			Bitmap bit = shot();
			System.out.println(bit);
			wxf.sendImage(bit);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lays the decor view out at the display's full size so its drawing cache covers the screen,
	 * enables that cache and builds a bitmap from it.
	 */
	private Bitmap shot() {
		View view = getWindow().getDecorView();
		Display display = getWindowManager().getDefaultDisplay();

		view.layout(0, 0, display.getWidth(), display.getHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
		return bmp;
	}
}
