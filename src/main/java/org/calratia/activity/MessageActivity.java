/*
 * Lists the signed-in user's message conversations from the local SQLite database. onCreate runs
 * the summary query on the main thread with the stored user's id and builds one map per row. The
 * unread count in each map comes from SharedHelper, keyed by the message type. The maps are bound
 * through MessageAdapter, and tapping a row opens MessageShowActivity for that conversation's name
 * and type.
 */
package org.calratia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calratia.R;
import org.calratia.adapter.MessageAdapter;
import org.calratia.bean.BUser;
import org.calratia.server.Sql;
import org.calratia.utils.SharedHelper;

public class MessageActivity extends SuperFragmentActivity {
    SharedHelper helper;
    BUser user;
    List<Map<String, Object>> list;
    ProgressDialog prodialog;
    MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message);
        setMenu();
        setTitle(R.string.message_title);
        ListView listview = (ListView) findView(R.id.message_listview);

        helper = new SharedHelper(this);
        user = helper.getUser();

        // Opens the app-private database, creating it if absent; it is closed as soon as the rows
        // are read.
        SQLiteDatabase sqldb = openOrCreateDatabase("calratia.db", MODE_PRIVATE, null);
        prodialog = ProgressDialog.show(this, "", "");
        // The query takes the user id as its only argument, so a stored user must exist or
        // getUserid fails.
        Cursor cs = sqldb.rawQuery(Sql.QUERY_MSG_SUMMARY, new String[]{user.getUserid()});
        list = new ArrayList<Map<String, Object>>();
        while (cs.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            int content = cs.getColumnIndex("content");
            int time = cs.getColumnIndex("time");
            int type = cs.getColumnIndex("type");
            int name = cs.getColumnIndex("name");
            int avatar = cs.getColumnIndex("avatar");

            // The unread count comes from SharedHelper preferences keyed by message type, not from
            // the database row.
            map.put("count", helper.getMsgCount(cs.getString(type)));
            map.put("type", cs.getString(type));
            map.put("time", cs.getString(time));
            map.put("content", cs.getString(content));
            map.put("avatar", cs.getString(avatar));
            map.put("name", cs.getString(name));
            list.add(map);
        }

        cs.close();
        sqldb.close();
        adapter = new MessageAdapter(this, list);
        listview.setAdapter(adapter);
        prodialog.dismiss();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item at the tapped position is one of the maps built above, so
                // "name" and "type" are present.
                Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
                Intent intent = new Intent(MessageActivity.this, MessageShowActivity.class);
                // MessageShowActivity picks the conversation by name and type.
                intent.putExtra("name", map.get("name").toString());
                intent.putExtra("type", map.get("type").toString());
                startActivity(intent);
            }
        });
    }
}
