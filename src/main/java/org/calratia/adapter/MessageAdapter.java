/*
 * Binds message-summary maps to the listview_message layout: name, content, time, an avatar
 * decoded from Base64 by BitmapUtil, and a count badge on the avatar. A missing name key falls
 * back to a fixed default name. The content, time, avatar and count keys must all be present.
 */
package org.calratia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.List;
import java.util.Map;

import org.calratia.R;
import org.calratia.utils.BitmapUtil;
import org.calratia.utils.UILookup;

public class MessageAdapter extends BaseAdapter {
    List<Map<String, Object>> data;
    LayoutInflater inflater;
    Context context;

    public MessageAdapter(Context context, List<Map<String, Object>> data) {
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
            convertView = inflater.inflate(R.layout.listview_message, null);
        }
        Map<String, Object> obj = data.get(position);
        UILookup look = new UILookup(convertView);

        TextView name = look.findViewById(R.id.name);
        String name_text = "钱大人";
        if (obj.containsKey("name")) {
            name_text = obj.get("name").toString();
        }
        name.setText(name_text);

        TextView message = look.findViewById(R.id.message);
        message.setText(obj.get("content").toString());

        TextView time = look.findViewById(R.id.time);
        time.setText(obj.get("time").toString());

        ImageView avatar = look.findViewById(R.id.avatar);
        // The avatar is decoded from its Base64 text on every bind; this adapter keeps no decoded
        // bitmaps.
        avatar.setImageBitmap(BitmapUtil.base64ToBitmap(obj.get("avatar").toString()));

        // The count is compared as a string: "0" hides the badge, and any other text, such as "3",
        // becomes the badge label.
        String c = obj.get("count").toString();
        // One badge per row view, kept in the avatar's tag and reused when the row is bound again.
        BadgeView bv = (BadgeView) avatar.getTag();
        if (bv == null) {
            bv = new BadgeView(context, avatar);
            avatar.setTag(bv);
        }
        if (!c.equals("0")) {
            bv.setText(c);
            bv.show();
        } else {
            // Hiding matters on recycled rows, where the reused badge may still be showing an
            // earlier row's count.
            bv.hide();
        }

        return convertView;
    }
}
