/*
 * Binds bet-log maps to the listview_guesslog layout, turning each entry into two HTML-styled
 * lines rendered through Html.fromHtml. It calls toString on betTime, betType, betUser, profit and
 * coin, so every map must hold all five keys with non-null values.
 */
package org.calratia.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.calratia.R;
import org.calratia.utils.UILookup;

public class GuessUpDownLogAdapter extends BaseAdapter {
    List<Map<String, Object>> data;
    LayoutInflater inflater;
    Activity context;

    public GuessUpDownLogAdapter(Activity context, List<Map<String, Object>> data) {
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
            convertView = inflater.inflate(R.layout.listview_guesslog, null);
        }
        Map<String, Object> obj = data.get(position);
        UILookup look = new UILookup(convertView);

        TextView time = look.findViewById(R.id.time);
        time.setText(obj.get("betTime").toString());

        String betType = obj.get("betType").toString();
        String betUser = obj.get("betUser").toString();
        String profit = obj.get("profit").toString();


        String desc_text;
        // Only a betType string of exactly "-1" takes the first label; any other value, such as
        // "1" or "0", gets the second.
        if (betType.equals("-1")) {
            desc_text = "买跌：<strong>" + betUser + "</strong>";
        } else {
            desc_text = "买涨：<strong>" + betUser + "</strong>";
        }

        // The coin amount and a currency sign are appended in red after the bolded user name.
        desc_text += "<font color=\"red\"> " + obj.get("coin").toString() + "￥" + "</font>";

        String earning;
        // A leading minus picks green, otherwise red: "-20" is green, while "20" and "+20" are
        // red.
        if (profit.startsWith("-")) {
            earning = "收益：" + "<font color=\"green\">" + profit + "</font>";
        } else {
            earning = "收益：" + "<font color=\"red\">" + profit + "</font>";
        }

        // The profit line is shown in R.id.desc and the bet description in R.id.money.
        TextView desc = look.findViewById(R.id.desc);
        desc.setText(Html.fromHtml(earning));

        TextView count = look.findViewById(R.id.money);
        count.setText(Html.fromHtml(desc_text));

        return convertView;
    }
}
