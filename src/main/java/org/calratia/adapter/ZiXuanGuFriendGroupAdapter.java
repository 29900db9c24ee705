/*
 * Shows a list of groups in the listview_zxg_zuhe layout, caching each row's views in a Holder
 * stored on the view's tag. Each row shows time, name and earning, and the time is hidden when it
 * equals the previous row's time. The finish flag picks the earning label and state icon, and the
 * system flag picks the background color.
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

public class ZiXuanGuFriendGroupAdapter extends BaseAdapter {

    Activity context;
    /**
     * Fetched once in the constructor and used for every string, drawable and color below.
     */
    Resources res;
    List<Map<String, Object>> data;
    LayoutInflater inflater;

    public ZiXuanGuFriendGroupAdapter(Activity context,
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
        // Views are looked up only when a new row is inflated; a recycled view brings its Holder
        // back through getTag.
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
        // Only the neighbor above is compared. Times A, A, B, A show the time on rows 0, 2 and 3
        // and hide it on row 1.
        if (position > 0) {
            preobj = data.get(position - 1);
        }
        
        String time = obj.get("time").toString();
        String name = obj.get("name").toString();
        // A missing income shows as "0%", which does not start with "-", so an unfinished row then
        // gets the yearning label.
        String earning = "0%";
        if (obj.containsKey("income")) {
            earning = obj.get("income").toString();
        }
        // Compared as text below, so a Boolean true and the string "true" act the same after
        // toString.
        String state = obj.get("finish").toString();
        String system = obj.get("system").toString();

        holder.time.setText(time);
        holder.name.setText(name);
        holder.earning.setText(earning);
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
        
        // A finished row uses the last-earning label and the qdr_finish icon whatever its sign.
        // Otherwise the leading minus decides between the cearning and yearning labels; for
        // example, "-1.2%" gets cearning.
        if (state.equals("true")) {
            holder.earning_desc.setText(res
                    .getString(R.string.zixuangu_label_earning_last));
            holder.state
                    .setImageDrawable(res.getDrawable(R.drawable.qdr_finish));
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
        // Only the exact text "false" gets ABA9A9; any other value, including "False", gets
        // BA0E33.
        if (system.equals("false")) {
            holder.layout.setBackgroundColor(res.getColor(R.color.ABA9A9));
        } else {
            holder.layout.setBackgroundColor(res.getColor(R.color.BA0E33));
        }
        return convertView;
    }

    static class Holder {
        TextView time;
        TextView name;
        TextView earning;
        ImageView state;
        TextView earning_desc;
        FrameLayout layout;
    }

}
