/*
 * Lists the locally stored messages of one type for the signed-in user and marks them read.
 * onCreate reads the type and title from the intent extras, queries the app's SQLite database, and
 * copies each row into a map for MessageShowAdapter. In the same pass it marks each row read
 * locally and tells the server about rows that were unread. It then zeroes the unread counter for
 * that type in SharedHelper and scrolls the list to its last row.
 */
package org.calratia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calratia.R;
import org.calratia.adapter.MessageShowAdapter;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.server.Sql;
import org.calratia.utils.SharedHelper;

public class MessageShowActivity extends SuperActivity {

	SharedHelper helper;
	ProgressDialog prodialog;
	BUser user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_show);
		Bundle bundle = this.getIntent().getExtras();
		final String pname = bundle.getString("name");
		final String ptype = bundle.getString("type");
		this.setTitle(pname);
		
		ListView listview = (ListView) this.findView(R.id.message_listview);
		helper = new SharedHelper(this);
		user = helper.getUser();
		
		SQLiteDatabase sqldb = this.openOrCreateDatabase("calratia.db", Context.MODE_PRIVATE, null);
		prodialog=ProgressDialog.show(this, "", "");
		// Arguments bind in order: the message type from the extras, then the user's id.
		Cursor cs = sqldb.rawQuery(Sql.QUERY_MSG_ONE, new String[]{ptype,user.getUserid() });
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		while(cs.moveToNext()){
			Map<String,Object> map = new HashMap<String,Object>();
			int content = cs.getColumnIndex("content");
			int time = cs.getColumnIndex("time");
			int type = cs.getColumnIndex("type");
			int name = cs.getColumnIndex("name");
			int avatar = cs.getColumnIndex("avatar");
			map.put("type", cs.getString(type));
			map.put("time", cs.getString(time));
			map.put("content", cs.getString(content));
			map.put("avatar", cs.getString(avatar));
			map.put("name", cs.getString(name));
			list.add(map);
			int read = cs.getColumnIndex("read");
			int isread = cs.getInt(read);
			int msgid = cs.getColumnIndex("msgid");
			final String id = cs.getString(msgid);
			// The read flag is captured before this update, so the server is still told about rows
			// that were unread even though the local row is now marked.
			sqldb.execSQL(Sql.UPDATE_READ, new String[]{id, user.getUserid()});
			new Thread() {
				@Override
				public void run() {
					// One thread runs per row, but only rows that were unread before opening call
					// the server; network failures are printed and not retried.
					if(isread == 0){
					try {
						HttpService service = new HttpService();
						String url = HttpURL.NOTICE_READ+"?token="+user.getToken()+"&id="+id;
						service.get(url);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					}
				}
			}.start();
		}
		helper.putMsgCount(ptype, 0L);
		cs.close();
		sqldb.close();
		MessageShowAdapter adapter = new MessageShowAdapter(this,list);
		listview.setAdapter(adapter);
		listview.setDivider(null);
		listview.setDividerHeight(15);
		listview.setSelection(adapter.getCount() - 1);
		prodialog.dismiss();
	}
}
