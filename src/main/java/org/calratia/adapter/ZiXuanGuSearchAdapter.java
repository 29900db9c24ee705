/*
 * Lists stock search results with an add button on each row. A click starts a BindZXG task that
 * sends the stock's symbol and the user's token over HTTP. When the reply's state equals
 * StateConfig.STATE_10000, the button is hidden and the map is marked "added", so later binds keep
 * it hidden.
 */
package org.calratia.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.calratia.R;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.http.StateConfig;
import org.calratia.utils.SharedHelper;
import org.calratia.utils.UILookup;

public class ZiXuanGuSearchAdapter extends BaseAdapter {

	Activity context;
	List<Map<String, Object>> data;
	LayoutInflater inflater;

	public ZiXuanGuSearchAdapter(Activity context,
			List<Map<String, Object>> data) {
		super();
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_zixuangu_search,
					null);
		}
		// Final so the click listener can capture it and set its "added" flag.
		final Map<String, Object> obj = data.get(position);
		UILookup look = new UILookup(convertView);

		TextView name = look.findViewById(R.id.name);
		name.setText(obj.get("name").toString());
		TextView namecode = look.findViewById(R.id.namecode);
		namecode.setText(obj.get("code").toString());

		Button add = look.findViewById(R.id.add);
		// A recycled row view shows the button again unless its own stock was added.
		add.setVisibility("true".equals(obj.get("added")) ? View.GONE : View.VISIBLE);
		// Set on every bind, replacing the listener of a recycled row so a click adds this row's
		// stock.
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				BindZXG bz = new BindZXG() {
					// Runs on the UI thread once the request is done, so the click does not wait
					// for the network.
					@Override
					protected void onPostExecute(String content) {
						try {
							JSONObject code = new JSONObject(content);
							if (code.getString("state").equals(StateConfig.STATE_10000)) {
								// Any other state, or a reply that is not JSON, leaves the button
								// visible and shows no message.
								v.setVisibility(View.GONE);
								obj.put("added", "true");
								notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				// The task sends the symbol value, not the displayed code. Each click builds a new
				// task, since one AsyncTask instance runs only once.
				bz.execute(obj.get("symbol").toString());
			}
		});

		return convertView;
	}

	/**
	 * An inner class, so doInBackground can reach the adapter's context for SharedHelper.
	 */
	class BindZXG extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			SharedHelper helper = new SharedHelper(context);
			// Stays "" on any failure. new JSONObject("") then throws, which onPostExecute
			// catches.
			String content = "";
			try {
				HttpService service = new HttpService();

				StringBuilder sb = new StringBuilder();
				// The URL is ZXG_SAVE?token=<token>&symbol=<symbol>, with both values appended as
				// they are.
				sb.append(HttpURL.ZXG_SAVE);
				sb.append("?token=");
				sb.append(helper.getUser().getToken());
				sb.append("&symbol=");
				sb.append(params[0]);
				content = service.get(sb.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return content;
		}

	}
}
