/*
 * Background service that polls the notice endpoint about once a minute on a worker thread, using
 * the stored user's token. Each reply goes as a Message to a Handler on the main thread. For a
 * successful reply the Handler stores unseen messages in the local "message" SQLite table, bumps
 * per-type unread counters in preferences and raises one notification when any new unread message
 * arrived. onCreate sets helper and user before it starts the thread, and the static isopen flag
 * keeps the loop alive. The remaining overrides only log and then call super.
 */
package org.calratia.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calratia.R;
import org.calratia.activity.MessageActivity;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.http.StateConfig;
import org.calratia.utils.BitmapUtil;
import org.calratia.utils.SharedHelper;

/**
 * 消息的service，只需要一启动即可
 */
public class CalraTiaServer extends Service {
    /**
     * Polling loop flag. It is static, so other code can set it false; the loop then ends the next
     * time it checks the condition, after the current sleep.
     */
    public static boolean isopen = true;
    SharedHelper helper;
    /**
     * Read once in onCreate and used for the userid on inserted rows. The polling thread reads the
     * user from helper again each round to get the token.
     */
    BUser user;

    /**
     * Built during field initialization, so it is bound to the service's main-thread Looper and
     * all database work runs there. Only what == 0 (a reply was read) is handled; codes 1 and 2
     * from failed polls match no case and are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    SQLiteDatabase sqldb = null;
                    try {
                        int total = 0;
                        // The reply is expected to carry "state" and a "data" array whose objects
                        // have id, time, read, type and content.
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        sqldb = openOrCreateDatabase("calratia.db",
                                Context.MODE_PRIVATE, null);
                        // Only state 10000 is processed. Any other state leaves the database
                        // unchanged, and it is closed in finally.
                        if (obj.getString("state").equals(StateConfig.STATE_10000)) {
                            JSONArray arr = obj.getJSONArray("data");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject sub = arr.getJSONObject(i);
                                String time = sub.getString("time");
                                String oldtime = time;
                                String msid = sub.getString("id");
                                // Counts local rows with this msgid. oldtime takes the time of the
                                // last matching row, or keeps the incoming time when none exists.
                                Cursor cs = sqldb.rawQuery("select * from message where msgid = ?",
                                        new String[]{
                                                msid
                                        });
                                int rows = 0;
                                while (cs.moveToNext()) {
                                    int otime = cs.getColumnIndex("time");
                                    oldtime = cs.getString(otime);
                                    rows++;
                                }
                                cs.close();
                                // The times differ only when the message is already stored with
                                // another time; that row's time is then updated in place. A new
                                // message has rows 0 and oldtime equal to time, so it is never
                                // updated here.
                                if (!time.equals(oldtime)) {
                                    sqldb.execSQL(Sql.UPDATE_MESSAGE_TIME, new String[]{
                                            time, msid
                                    });
                                }
                                boolean read = sub.getBoolean("read");
                                // Example: a reply with three items, one already stored and two
                                // new of which one is unread, gives two inserts and total 1.
                                if (rows == 0) {
                                    // 本地没有这条消息，才插入
                                    ContentValues values = new ContentValues();
                                    // Maps the server's type string to a local type code. Types
                                    // with no mapping are stored as "-1".
                                    String type = StateConfig.MSGTYPE.get(sub.getString("type"));
                                    if (type == null) {
                                        type = "-1";
                                    }
                                    values.put("type", type);
                                    values.put("msgid", sub.getString("id"));
                                    values.put("content", sub.getString("content"));
                                    String name = "钱大人";
                                    values.put("name", name);

                                    Resources res = getResources();
                                    InputStream is;
                                    // Types "0", "-1" and "-2" each get their own drawable and
                                    // every other code gets the launcher icon. The image is saved
                                    // in the row as base64.
                                    if (type.equals("0")) {
                                        is = res.openRawResource(R.drawable.qdr_guan);
                                    } else if (type.equals("-1")) {
                                        is = res.openRawResource(R.drawable.qdr_tong);
                                    } else if (type.equals("-2")) {
                                        is = res.openRawResource(R.drawable.qdr_cai);
                                    } else {
                                        is = res.openRawResource(R.drawable.ic_launcher);
                                    }
                                    String avatar = BitmapUtil.bitmapToBase64(BitmapFactory
                                            .decodeStream(is));
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    values.put("userid", user.getUserid());
                                    values.put("avatar", avatar);
                                    values.put("read", read);
                                    values.put("time", time);

                                    sqldb.insert("message", null, values);

                                    // Only a newly inserted unread message raises the per-type
                                    // counter. Stored messages are skipped, so polling the same
                                    // list again does not inflate counts.
                                    if (!read) {
                                        long count = helper.getMsgCount(type) + 1;
                                        helper.putMsgCount(type, count);
                                        total++;
                                    }
                                }
                            }
                            // Closed here on the success path. The finally block closes only if
                            // the database is still open, which avoids a second close.
                            sqldb.close();
                            if (total > 0) {
                                Intent in = new Intent(CalraTiaServer.this, MessageActivity.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Request code 100 with FLAG_CANCEL_CURRENT makes each
                                // notification replace the previous pending intent.
                                PendingIntent pi = PendingIntent.getActivity(CalraTiaServer.this,
                                        100, in,
                                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                NotificationCompat.Builder nc = new NotificationCompat.Builder(
                                        CalraTiaServer.this);
                                nc.setDefaults(Notification.DEFAULT_ALL);
                                nc.setContentTitle("钱大人消息提醒");
                                nc.setContentText("钱大人提醒您，您有新的消息要处理！");
                                nc.setSmallIcon(R.drawable.ic_launcher);
                                nc.setContentIntent(pi);
                                // Shows only the new unread messages from this reply, not a
                                // running total across polls.
                                nc.setNumber(total);
                                nc.setAutoCancel(true);
                                // The same id is used every time, so a new notification replaces
                                // the previous one instead of stacking.
                                nm.notify(R.string.app_name,
                                        nc.build());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // 非 10000 的回复或解析出错时也要关掉数据库
                        if (sqldb != null && sqldb.isOpen()) {
                            sqldb.close();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        helper = new SharedHelper(this);
        user = helper.getUser();
        // Background poll that sends one request per minute and passes each result to handler as a
        // Message.
        Thread t = new Thread() {
            @Override
            public void run() {
                while (isopen) {
                    Message msg = new Message();
                    try {
                        HttpService httpService = new HttpService();
                        // The token is read again each round, so a user saved later is picked up
                        // without restarting the service.
                        String content = httpService.get(HttpURL.NOTICE_MESSAGE + "?token="
                                + helper.getUser().getToken());
                        // what is 0 with the reply text, 1 for a malformed URL or 2 for an I/O
                        // error; the message is sent in all three cases.
                        msg.what = 0;
                        msg.obj = content;
                    } catch (MalformedURLException e1) {
                        msg.what = 1;
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        msg.what = 2;
                        e1.printStackTrace();
                    }
                    handler.sendMessage(msg);

                    try {
                        // The sleep comes after sending. An interrupt is only logged, and the loop
                        // goes on while isopen is true.
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        t.start();
        System.out.println("service创建了..........");
    }

    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("service开始bind..........");
        // Returning null gives binding clients no IBinder to call, so the service is only started.
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        System.out.println("重新绑定...............");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        System.out.println("unbind......................");
        return super.onUnbind(intent);
    }

    /**
     * This override and those below only log a line and delegate to the superclass.
     */
    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        System.out.println("绑定service");
        return super.bindService(service, conn, flags);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        System.out.println("注册receiver");
        return super.registerReceiver(receiver, filter);
    }

    @Override
    public ComponentName startService(Intent service) {
        System.out.println("启动service");
        return super.startService(service);
    }

    @Override
    public boolean stopService(Intent name) {
        System.out.println("停止service");
        return super.stopService(name);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        System.out.println("解除service");
        super.unbindService(conn);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("service销毁了..........");
    }
}
