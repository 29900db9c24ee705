/*
 * Binds comment rows: each row shows the commenter from "ue" followed by a full-width colon, and
 * the comment text from "content".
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
 * 一条操盘记录下的评论（评论人 "ue"、内容 "content"）
 */
public class CommentAdapter extends BaseAdapter {
    List<Map<String, Object>> data;
    LayoutInflater inflater;

    public CommentAdapter(Activity context, List<Map<String, Object>> data) {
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
            // Passing parent with false keeps the row's layout parameters without attaching it to
            // the list.
            convertView = inflater.inflate(R.layout.listview_comment, parent, false);
        }
        Map<String, Object> obj = data.get(position);
        UILookup look = new UILookup(convertView);
        TextView name = look.findViewById(R.id.name);
        // String concatenation turns a missing "ue" into the text null, while a missing "content"
        // below throws NullPointerException.
        name.setText(obj.get("ue") + "：");
        TextView message = look.findViewById(R.id.message);
        message.setText(obj.get("content").toString());
        return convertView;
    }
}
