/*
 * Binds a row per entry with its "time" and "income" text, coloring the income background by the
 * sign of that text.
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
 * 某个用户每天的收益（"time"、"income"），最新的在前
 */
public class GuessUpDownOpAdapter extends BaseAdapter {
    List<Map<String, Object>> data;
    LayoutInflater inflater;
    Activity context;

    public GuessUpDownOpAdapter(Activity context, List<Map<String, Object>> data) {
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
            // Inflated without a parent, so the layout attributes on the XML root are not applied.
            convertView = inflater.inflate(R.layout.listview_guess_op, null);
        }
        Map<String, Object> obj = data.get(position);
        UILookup look = new UILookup(convertView);

        TextView time = look.findViewById(R.id.time);
        time.setText(obj.get("time").toString());

        String income = obj.get("income").toString();
        TextView earning = look.findViewById(R.id.earning);
        earning.setText(income);
        // The sign is read from the text: "-3.2" gets the green background, while "3.2" or "0"
        // gets master_color. The color is set on every bind, so recycled rows take the new color.
        earning.setBackgroundColor(context.getResources().getColor(income.startsWith("-") ? R.color.green : R.color.master_color));
        return convertView;
    }
}
