/*
 * Binds a list of map rows to the listview_guessupdown layout. Each row shows a face image loaded
 * from a URL, a name, and an income value whose background colour marks losses, plus a button that
 * opens GuessUpDownOpActivity for that row's user. getView calls toString on the values under
 * face, name, income and userid, so every map must hold all four with non-null values.
 */
package org.calratia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;
import java.util.Map;

import org.calratia.R;
import org.calratia.activity.GuessUpDownOpActivity;
import org.calratia.utils.UILookup;

public class GuessUpDownAdapter extends BaseAdapter {
    List<Map<String, Object>> data;
    LayoutInflater inflater;
    Activity context;

    public GuessUpDownAdapter(Activity context, List<Map<String, Object>> data) {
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

    /**
     * A view passed in as convertView was already bound to another row, so every widget is set
     * again here. That includes the background colour and the click listener, which replaces the
     * one set for the earlier row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_guessupdown, null);
        }
        final Map<String, Object> obj = data.get(position);
        UILookup look = new UILookup(convertView);

        ImageView avatar = look.findViewById(R.id.avatar);
        UrlImageViewHelper.setUrlDrawable(avatar, obj.get("face").toString());

        TextView name = look.findViewById(R.id.name);
        name.setText(obj.get("name").toString());

        TextView earning = look.findViewById(R.id.earning);
        String income = obj.get("income").toString();
        earning.setText(income);
        // Green only when the text is both negative and a percentage: "-2.5%" is green, while
        // "-2.5" or "3%" get master_color.
        if (income.startsWith("-") && income.contains("%")) {
            earning.setBackgroundColor(context.getResources().getColor(R.color.green));
        } else {
            earning.setBackgroundColor(context.getResources().getColor(R.color.master_color));
        }
        Button look_up = look.findViewById(R.id.look);
        look_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GuessUpDownOpActivity.class);
                Bundle bundle = new Bundle();
                // The row's userid goes in as a String extra under "userid". obj is final, so the
                // listener reads the map of the row it was bound to.
                bundle.putString("userid", obj.get("userid").toString());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
