/*
 * Binds a list of maps to rows of the listview_caopan_sublist layout, one map per row. getView
 * reuses a recycled row view when given one and fills the name, code and price texts. It also
 * shows an optional income text on a colored badge, whose background depends on whether the income
 * is a negative percentage.
 */
package org.calratia.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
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
public class UserCaopanSubAdapter extends BaseAdapter {
    Activity context;
    /**
     * Kept by reference, so changes the caller makes to this list show after notifyDataSetChanged;
     * getCount and getView read it on each call.
     */
    List<Map<String, Object>> data;
    LayoutInflater inflater;

    public UserCaopanSubAdapter(Activity context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent; later calls get this view back as convertView and
            // overwrite every field below.
            convertView = inflater.inflate(R.layout.listview_caopan_sublist, null);
        }
        Map<String, Object> obj = this.data.get(position);
        UILookup look = new UILookup(convertView);
        TextView name = look.findViewById(R.id.name);
        // The keys name, code and price must be present, since toString is called on each value
        // with no null check.
        name.setText(obj.get("name").toString());
        TextView namecode = look.findViewById(R.id.namecode);
        namecode.setText(obj.get("code").toString());
        TextView buyprice = look.findViewById(R.id.price);
        buyprice.setText(obj.get("price").toString());
        TextView income = look.findViewById(R.id.income);
        if (obj.containsKey("income")) {
            String income_text = obj.get("income").toString();
            Resources res = context.getResources();
            income.setText(income_text);
            income.setTextColor(res.getColor(R.color.white));
            // Both tests must hold: "-2.5%" gets the green background, while "-2.5" or "3%" get
            // master_color.
            if (income_text.startsWith("-") && income_text.contains("%")) {
                income.setBackgroundColor(res.getColor(R.color.green));
            } else {
                income.setBackgroundColor(res.getColor(R.color.master_color));
            }
        } else {
            // 没有收益：清掉复用行里上一条的文字和底色
            income.setText("");
            income.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }
}
