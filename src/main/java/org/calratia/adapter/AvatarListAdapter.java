/*
 * Shows avatar images loaded from each row's "face" URL, with one row highlighted. The highlighted
 * position is held in select; setSelect moves it, and getSelect returns that row's map.
 */
package org.calratia.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;
import java.util.Map;

import org.calratia.R;

/**
 * 可选头像（"face"），选中的一项加底色
 */
public class AvatarListAdapter extends BaseAdapter {
    List<Map<String, Object>> data;
    LayoutInflater inflater;
    Activity context;
    /**
     * -1 means nothing is selected, and getSelect then returns null.
     */
    int select = -1;

    public AvatarListAdapter(Activity context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does not notify the list; the caller must call notifyDataSetChanged for the highlight to
     * move.
     */
    public void setSelect(int position) {
        select = position;
    }

    /**
     * 选中的一项，没有选时为 null
     */
    public Object getSelect() {
        return select < 0 ? null : data.get(select);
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
            convertView = inflater.inflate(R.layout.listview_avatar, null);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        // A missing "face" value throws NullPointerException here.
        UrlImageViewHelper.setUrlDrawable(avatar, data.get(position).get("face").toString());
        // Both branches set a color, so a recycled row that was highlighted loses the highlight.
        convertView.setBackgroundColor(position == select ? context.getResources().getColor(R.color.master_color) : Color.TRANSPARENT);
        return convertView;
    }
}
