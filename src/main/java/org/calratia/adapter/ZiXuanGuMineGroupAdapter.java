/*
 * Shows the user's own groups with the same layout, holder and rules as the friends' group list.
 * Views are cached in a Holder on the tag, and the time is hidden when it repeats the row above.
 * The finish flag chooses the label and icon, and the system flag chooses the background.
 */
package org.calratia.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.calratia.R;
import org.calratia.utils.UILookup;

public class ZiXuanGuMineGroupAdapter extends BaseAdapter{
	
	Activity context;
	/**
	 * Taken from the activity once and reused for every resource lookup in getView.
	 */
	Resources res;
	List<Map<String, Object>> data;
	LayoutInflater inflater;

	public ZiXuanGuMineGroupAdapter(Activity context,
			List<Map<String, Object>> data) {
		this.context = context;
		res = context.getResources();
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

		Holder holder = null;
        // The Holder is built once per inflated view and found again through getTag, so setTag
        // must follow the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_zxg_zuhe, null);
            holder = new Holder();
            UILookup look = new UILookup(convertView);
            holder.time = look.findViewById(R.id.time);
            holder.name = look.findViewById(R.id.name);
            holder.earning = look.findViewById(R.id.earning);
            holder.state = look.findViewById(R.id.state);
            holder.layout = look.findViewById(R.id.backcolor);
            holder.earning_desc = look
                    .findViewById(R.id.earning_desc);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
		Map<String, Object> obj = data.get(position);
		Map<String, Object> preobj = null;
        if (position > 0) {
            // The previous map is read only to compare its time, so it must have a time key too.
            preobj = data.get(position - 1);
        }
		
		String time = obj.get("time").toString();
		String name = obj.get("name").toString();
		// Default when income is absent. Since "0%" has no leading minus, an unfinished row then
		// shows the yearning label.
		String earning = "0%";
		if(obj.containsKey("income"))
			earning = obj.get("income").toString();
		// finish and system are read as text, so toString makes a Boolean and a String value
		// behave alike.
		String state = obj.get("finish").toString();
		String system = obj.get("system").toString();
		
		holder.time.setText(time);
		holder.name.setText(name);
		holder.earning.setText(earning);
		// Row 0 has no predecessor, so its time always shows. Later rows hide the time when it
		// repeats.
		if(preobj != null){
            String pretime = preobj.get("time").toString();
            if(time.equals(pretime)){
                holder.time.setVisibility(View.GONE);
            } else {
                holder.time.setVisibility(View.VISIBLE);
            }
        } else {
            holder.time.setVisibility(View.VISIBLE);
        }
		// Finished rows get the last-earning label and qdr_finish. Unfinished rows get qdr_jxz and
		// a label chosen by sign, so "-4%" shows cearning and "4%" shows yearning.
		if(state.equals("true")){
			holder.earning_desc.setText(res.getString(R.string.zixuangu_label_earning_last));
			holder.state.setImageDrawable(res.getDrawable(R.drawable.qdr_finish));
		} else {
			if (earning.startsWith("-")) {
                holder.earning_desc
                        .setText(res
                                .getString(R.string.zixuangu_label_cearning_current));
            } else {
                holder.earning_desc
                        .setText(res
                                .getString(R.string.zixuangu_label_yearning_current));
            }
			holder.state.setImageDrawable(res.getDrawable(R.drawable.qdr_jxz));
		}
		// Exactly "false" selects ABA9A9; every other text selects BA0E33.
		if(system.equals("false")){
			holder.layout.setBackgroundColor(res.getColor(R.color.ABA9A9));
		} else{
			holder.layout.setBackgroundColor(res.getColor(R.color.BA0E33));
		}
		return convertView;
	}
	
	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class Holder {
        TextView time;
        TextView name;
        TextView earning;
        ImageView state;
        TextView earning_desc;
        FrameLayout layout;
    }

}
