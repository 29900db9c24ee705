/*
 * Binds followed users through bindUser, the shared row builder. bindUser fills the avatar from
 * "face" and the name from a key chosen by the caller; this adapter passes "name".
 */
package org.calratia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;
import java.util.Map;

import org.calratia.R;
import org.calratia.utils.UILookup;

/**
 * 我关注的人（"name"、"face"）
 */
public class UserFollowAdapter extends BaseAdapter {
    List<Map<String, Object>> data;
    LayoutInflater inflater;

    public UserFollowAdapter(Activity context, List<Map<String, Object>> data) {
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
        return bindUser(inflater, convertView, data.get(position), "name");
    }

    /**
     * 用户行：头像和名字，UserListAdapter 也用它
     */
    static View bindUser(LayoutInflater inflater, View convertView, Map<String, Object> obj, String namekey) {
        // Reuses convertView when given; namekey lets each adapter pick which map key holds the
        // display name.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_user, null);
        }
        UILookup look = new UILookup(convertView);
        TextView name = look.findViewById(R.id.user_listview_name);
        // Both the name key and "face" must be present, or toString throws NullPointerException.
        name.setText(obj.get(namekey).toString());
        ImageView avatar = look.findViewById(R.id.user_listview_avatar);
        UrlImageViewHelper.setUrlDrawable(avatar, obj.get("face").toString());
        return convertView;
    }
}
