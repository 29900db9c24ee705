/*
 * Binds today's picks, each row showing name, code and buy price with a checkbox. The checkbox
 * writes its state into the row's own map under "checked", so the data list, not the views,
 * records which picks are chosen. The maps must therefore accept put.
 */
package org.calratia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.calratia.R;
import org.calratia.utils.UILookup;

/**
 * 今日推荐（"name"、"code"、"buyPrice"）。勾选状态存在每行的数据里（"checked"），
 * 所以 getView(i, null, null) 新建的行也带着当前的勾选状态。
 */
public class QianhaiTodayAdapter extends BaseAdapter {
    List<Map<String, Object>> data;
    LayoutInflater inflater;
    Activity context;

    public QianhaiTodayAdapter(Activity context, List<Map<String, Object>> data) {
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
            convertView = inflater.inflate(R.layout.listview_qianhai_today, parent, false);
        }
        final Map<String, Object> obj = data.get(position);
        UILookup look = new UILookup(convertView);

        TextView name = look.findViewById(R.id.name);
        name.setText(obj.get("name").toString());
        TextView namecode = look.findViewById(R.id.namecode);
        namecode.setText(obj.get("code").toString());
        TextView buyprice = look.findViewById(R.id.buyprice);
        buyprice.setText(obj.get("buyPrice").toString());

        CheckBox check = look.findViewById(R.id.check);
        // Cleared first because a recycled row still carries the listener of its previous
        // position; without this, setChecked below would write this row's state into the other
        // row's map.
        check.setOnCheckedChangeListener(null);
        // A missing or non-Boolean "checked" value counts as unchecked.
        check.setChecked(Boolean.TRUE.equals(obj.get("checked")));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // obj is final, so this listener stays tied to the map of the position it was
                // bound for.
                obj.put("checked", isChecked);
            }
        });
        return convertView;
    }
}
