/*
 * Shows the stocks of one group in the listview_zixuangu_mine layout, reading stockName,
 * stockCode, newPrice, income and state from each map. The income text gets a green or red badge
 * by its sign, and the state is shown through the StateConfig.ZXGSTATE map.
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

public class ZiXuanGuGroupDetailAdapter extends BaseAdapter {

	Context context;
	List<Map<String, Object>> data;
	LayoutInflater inflater;

	public ZiXuanGuGroupDetailAdapter(Context context,
			List<Map<String, Object>> data) {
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
			convertView = inflater.inflate(R.layout.listview_zixuangu_mine,
					null);
		}
		Map<String, Object> obj = data.get(position);
		
		// No holder is kept here, so the views are looked up again on every bind.
		UILookup look = new UILookup(convertView);

		TextView name = look.findViewById(R.id.name);
		name.setText(obj.get("stockName").toString());
		TextView namecode = look.findViewById(R.id.namecode);
		namecode.setText(obj.get("stockCode").toString());

		// 价格
		TextView price = look.findViewById(R.id.price);
		price.setText(obj.get("newPrice").toString());

		TextView earning = look.findViewById(R.id.earning);

		// Trimmed so leading spaces cannot hide the sign: " -0.8%" becomes "-0.8%" and gets
		// shape_green. The text must not be empty, because charAt(0) is read below.
		String earn = obj.get("income").toString().trim();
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
		// Looked up with the state value exactly as stored in the map, so its type must match the
		// map's keys.
		state.setText(StateConfig.ZXGSTATE.get(obj.get("state")));

		return convertView;
	}

}
