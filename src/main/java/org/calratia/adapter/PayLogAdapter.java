/*
 * Binds coin-record rows from each map's "time", "content" and "coin", coloring the amount by
 * whether its text starts with a minus sign.
 */
package org.calratia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.calratia.R;
import org.calratia.utils.UILookup;

/**
 * 钱币记录：时间、说明、变动数量（"time"、"content"、"coin"）
 */
public class PayLogAdapter extends BaseAdapter {
    List<Map<String, Object>> data;
    LayoutInflater inflater;
    Activity context;

    public PayLogAdapter(Activity context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_paylog, null);
        }
        Map<String, Object> obj = data.get(position);
        UILookup look = new UILookup(convertView);

        TextView time = look.findViewById(R.id.time);
        // Each of the three keys must be present, since toString on a missing one throws
        // NullPointerException.
        time.setText(obj.get("time").toString());
        TextView desc = look.findViewById(R.id.desc);
        desc.setText(obj.get("content").toString());

        // 支出为绿色，收入为红色
        String coin = obj.get("coin").toString();
        TextView money = look.findViewById(R.id.money);
        money.setText(coin);
        // Example: "-50" is drawn in green, and "+50" or "50" in master_color. The color is set on
        // each bind, so a recycled row does not keep the previous row's color.
        money.setTextColor(context.getResources().getColor(coin.startsWith("-") ? R.color.green : R.color.master_color));
        return convertView;
    }
}
