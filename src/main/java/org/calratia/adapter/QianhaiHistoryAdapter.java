/*
 * Binds grouped history to listview_qianhai_history. Each outer map carries a time and a "data"
 * list of trade maps, and every trade becomes a listview_qianhai_subhistory view added under the
 * row's LinearLayout. A Holder stored in the view tag keeps the two outer widgets, so recycled
 * rows skip the lookups. The inner trade views are inflated again on every bind.
 */
package org.calratia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.calratia.R;
import org.calratia.utils.UILookup;

public class QianhaiHistoryAdapter extends BaseAdapter {
    List<Map<String, Object>> data;
    LayoutInflater inflater;
    Activity context;

    public QianhaiHistoryAdapter(Activity context, List<Map<String, Object>> data) {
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
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.listview_qianhai_history, null);
            UILookup look = new UILookup(convertView);
            holder.time = look.findViewById(R.id.qianhai_history_time);
            holder.subview = look.findViewById(R.id.qianhai_history_data);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Map<String, Object> obj = data.get(position);
        holder.time.setText(obj.get("time").toString());

        // "data" must hold a List of maps, each with name, code, buyPrice, sellPrice and
        // profitability. An empty list leaves the row with its time and no trades.
        List<Map<String, Object>> subdata = (List<Map<String, Object>>) obj.get("data");

        // Cleared first because a recycled row still holds the trade views of the row it showed
        // before; without this step, trades from several rows would pile up.
        holder.subview.removeAllViews();
        for (Map<String, Object> submap : subdata) {
            LinearLayout viewlistt = (LinearLayout) inflater.inflate(R.layout.listview_qianhai_subhistory, null);
            UILookup sublook = new UILookup(viewlistt);
            TextView name = sublook.findViewById(R.id.name);
            name.setText(submap.get("name").toString());

            TextView namecode = sublook.findViewById(R.id.namecode);
            namecode.setText(submap.get("code").toString());

            TextView buyprice = sublook.findViewById(R.id.buyprice);
            buyprice.setText(submap.get("buyPrice").toString());

            TextView sellprice = sublook.findViewById(R.id.sellprice);
            sellprice.setText(submap.get("sellPrice").toString());

            TextView earning = sublook.findViewById(R.id.earning);

            String profitability = submap.get("profitability").toString();
            // "-1.5%" is green, while "1.5%" and "-1.5" get master_color.
            if (profitability.startsWith("-") && profitability.contains("%")) {
                earning.setBackgroundColor(context.getResources().getColor(R.color.green));
            } else {
                earning.setBackgroundColor(context.getResources().getColor(R.color.master_color));
            }

            earning.setText(profitability);
            holder.subview.addView(viewlistt);
        }
        return convertView;
    }

    /**
     * Per-view cache of the time label and the trade container, filled once when the view is
     * inflated.
     */
    static class Holder {
        TextView time;
        LinearLayout subview;
    }
}
