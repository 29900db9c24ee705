/*
 * Adapter over user maps that reuses UserFollowAdapter's row binding, differing only in reading
 * the displayed name from "realname".
 */
package org.calratia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 用户列表（"realname"、"face"）
 */
public class UserListAdapter extends BaseAdapter {
    List<Map<String, Object>> data;
    LayoutInflater inflater;

    public UserListAdapter(Activity context, List<Map<String, Object>> data) {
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
        // A row lacking "realname" or "face" throws NullPointerException inside bindUser.
        return UserFollowAdapter.bindUser(inflater, convertView, data.get(position), "realname");
    }
}
