/*
 * Binds a conversation's message maps to listview_message_show, showing content, a Base64 avatar
 * and a time label. The label is hidden when it adds nothing over the row above. That check
 * compares each row's time with the previous item's, so rows must be in display order, and every
 * map needs content, time and avatar.
 */
package org.calratia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.calratia.R;
import org.calratia.utils.BitmapUtil;
import org.calratia.utils.UILookup;

public class MessageShowAdapter extends BaseAdapter {
    List<Map<String, Object>> data;
    LayoutInflater inflater;
    Context context;

    public MessageShowAdapter(Context context, List<Map<String, Object>> data) {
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
            convertView = inflater.inflate(R.layout.listview_message_show, null);
        }

        Map<String, Object> obj = data.get(position);

        UILookup look = new UILookup(convertView);

        TextView message = look.findViewById(R.id.message);
        message.setText(obj.get("content").toString());

        TextView time = look.findViewById(R.id.time);
        String time_text = obj.get("time").toString();
        System.out.println(time_text);
        time.setText(time_text);
        // Visibility is reset to VISIBLE first because a recycled view may have been left GONE by
        // an earlier bind. Row 0 always keeps its label.
        time.setVisibility(View.VISIBLE);

        if (position > 0) {
            String ptime_text = ((Map<String, Object>) getItem(position - 1)).get("time").toString();
            if (time_text.contains("-") && ptime_text.contains("-")) {
                // With dashes removed, the times compare as numbers. "1-22" after "1-20" becomes
                // 122 against 120, a gap of 2, so the label shows. "1-20" after "1-19" is 120
                // against 119, a gap of 1, so it is hidden.
                long stime = Long.parseLong(time_text.replace("-", ""));
                long ptime = Long.parseLong(ptime_text.replace("-", ""));

                if (stime - ptime > 1) {
                    time.setVisibility(View.VISIBLE);
                } else
                    time.setVisibility(View.GONE);

            } else if (ptime_text.equalsIgnoreCase(time_text)) {
                // This runs only when the two times do not both contain a dash. An exact
                // case-insensitive match hides the label; different text leaves it visible.
                time.setVisibility(View.GONE);
            }
        }
        ImageView avatar = look.findViewById(R.id.avatar);
        avatar.setImageBitmap(BitmapUtil.base64ToBitmap(obj.get("avatar").toString()));
        return convertView;
    }
}
