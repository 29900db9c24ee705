/*
 * Shows the user's own stocks in the listview_zixuangu_mine layout, using the keys name, code,
 * nowPrice, profitability and state. The profitability text gets shape_green when it starts with a
 * minus and shape_red otherwise. The state text comes from StateConfig.ZXGSTATE.
 */
package org.calratia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.calratia.R;
import org.calratia.http.StateConfig;
import org.calratia.utils.UILookup;

public class ZiXuanGuMineAdapter extends BaseAdapter {

	Context context;
	List<Map<String, Object>> data;
	LayoutInflater inflater;

	public ZiXuanGuMineAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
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
			convertView = inflater
					.inflate(R.layout.listview_zixuangu_mine, null);
		}
		Map<String, Object> obj = data.get(position);

		// No holder is kept on the tag, so the views are found again on every bind.
		UILookup look = new UILookup(convertView);

		TextView name = look.findViewById(R.id.name);
		name.setText(obj.get("name").toString());
		TextView namecode = look.findViewById(R.id.namecode);
		namecode.setText(obj.get("code").toString());

		// 价格
		TextView price = look.findViewById(R.id.price);
		price.setText(obj.get("nowPrice").toString());

		TextView earning = look.findViewById(R.id.earning);

		// After trimming, "-3%" gives green and "0%" or "2%" gives red. An empty value leaves no
		// first character to read.
		String earn = obj.get("profitability").toString().trim();
		earning.setText(earn);

		if (earning.getText().charAt(0) == '-') {
			earning.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.shape_green));
		} else {
			earning.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.shape_red));
		}

		// 状态
		TextView state = look.findViewById(R.id.state);
		// The state object from the map is the lookup key, so a value of another type finds no
		// entry.
		state.setText(StateConfig.ZXGSTATE.get(obj.get("state")));

		return convertView;
	}

}
