/*
 * Binds single trade maps to the listview_qianhai_subhistory layout. It fills the same layout and
 * fields that QianhaiHistoryAdapter fills inline for each trade, and the class is marked
 * deprecated. Each map must hold name, code, buyPrice, sellPrice and profitability.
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

@Deprecated
public class QianhaiHistorySubAdapter extends BaseAdapter {
    List<Map<String, Object>> data;
    LayoutInflater inflater;
    Activity context;

    public QianhaiHistorySubAdapter(Activity context, List<Map<String, Object>> data) {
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

    /**
     * With no holder, each bind runs a new UILookup over the row to find its five text views,
     * whether the view is fresh or recycled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_qianhai_subhistory, null);
        }
        Map<String, Object> obj = data.get(position);
        UILookup look = new UILookup(convertView);

        TextView name = look.findViewById(R.id.name);
        name.setText(obj.get("name").toString());

        TextView namecode = look.findViewById(R.id.namecode);
        namecode.setText(obj.get("code").toString());

        TextView buyprice = look.findViewById(R.id.buyprice);
        buyprice.setText(obj.get("buyPrice").toString());

        TextView sellprice = look.findViewById(R.id.sellprice);
        sellprice.setText(obj.get("sellPrice").toString());

        TextView earning = look.findViewById(R.id.earning);

        String profitability = obj.get("profitability").toString();
        // The colour is set on both branches, so a recycled row never keeps the previous trade's
        // colour: "-4%" is green, while "4%" and "-4" get master_color.
        if (profitability.startsWith("-") && profitability.contains("%")) {
            earning.setBackgroundColor(context.getResources().getColor(R.color.green));
        } else {
            earning.setBackgroundColor(context.getResources().getColor(R.color.master_color));
        }

        earning.setText(profitability);

        return convertView;
    }
}
