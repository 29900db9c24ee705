/*
 * Tests CalraTiaServer, the service whose background thread polls the backend for notices, stores
 * them in the message table of calratia.db, keeps per-type unread counts in SharedHelper and posts
 * a notification. The static CalraTiaServer.isopen is set before the service is created. The
 * @After method clears it, wakes the poll thread and joins it, so one test's thread cannot keep
 * writing during the next. The poll thread is found among all live threads by its class name,
 * nested in CalraTiaServer.
 */
package org.calratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import com.readystatesoftware.viewbadger.BadgeView;

import org.calratia.activity.LoginActivity;
import org.calratia.activity.MessageActivity;
import org.calratia.activity.MessageShowActivity;
import org.calratia.activity.SettingActivity;
import org.calratia.activity.UserCenterActivity;
import org.calratia.http.HttpURL;
import org.calratia.server.CalraTiaServer;
import org.calratia.utils.SharedHelper;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.Backend;

/** The polling message service and the message screens. */
public class MessageTest extends AppTest {
	/**
	 * Set by pollNoticesForUser4 and read by the tests afterwards.
	 */
	SharedHelper helper;

	/**
	 * User 1 asks to follow user 4 and user 4 bets: two notices of two types for user 4, which
	 * the service, started after user 4 logs in, stores on its first poll.
	 */
	private void pollNoticesForUser4() throws Exception {
		// User 1 asks to follow user 4; the test expects this to show up as a notice of type "0".
		Screens.api(HttpURL.USER_FOLLOW + "?token=" + Screens.token("13800000001") + "&auid=4");
		bet();
		Screens.launch(); // the first run makes the message tables
		Screens.login("13800000004", "123456");
		helper = new SharedHelper(RuntimeEnvironment.getApplication());
		CalraTiaServer.isopen = true;
		Robolectric.buildService(CalraTiaServer.class).create();
		// The first poll must store both notices for user 4.
		Screens.waitFor(() -> stored() == 2, 15000);
	}

	private static void bet() throws Exception {
		// User 4 bets 10 coins on user 3 going up; each call is expected to add one notice of type
		// "-2".
		Screens.api(HttpURL.GUESS_PRESS + "?token=" + Screens.token("13800000004") + "&betUser=3&betType=1&coin=10");
	}

	private static Thread pollThread() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// A '$' after the service's name marks a nested or anonymous class of CalraTiaServer.
			// The first such thread is returned, or null if none is alive.
			if (t.getClass().getName().startsWith(CalraTiaServer.class.getName() + "$")) {
				return t;
			}
		}
		return null;
	}

	private static int stored() {
		// Opens the app's database on each call and closes it after counting, so repeated polling
		// from waitFor leaves no handle open.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("calratia.db", 0, null);
		Cursor c = db.rawQuery("select * from message where userid = ?", new String[]{"4"});
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	@After
	public void stopPolling() throws Exception {
		// The flag is cleared before the thread is woken; join then gives the thread up to 10
		// seconds to end.
		CalraTiaServer.isopen = false;
		Thread t = pollThread();
		if (t != null) {
			t.interrupt();
			t.join(10000);
		}
	}

	@Test
	public void pollStoresNewNoticesCountsThemAndNotifiesOnce() throws Exception {
		pollNoticesForUser4();
		assertEquals(1, helper.getMsgCount("0"));
		assertEquals(1, helper.getMsgCount("-2"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(R.string.app_name);
		// One notification, keyed by R.string.app_name, counts both notices and opens
		// MessageActivity.
		assertEquals(2, n.number);
		assertEquals(MessageActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// the next poll stores only the new notice
		bet();
		// The interrupt wakes the poll thread from its sleep, so the next poll runs without
		// waiting out its interval.
		pollThread().interrupt();
		Screens.waitFor(() -> stored() == 3, 15000);
		// After the third row appears, the test waits and idles once more (waitFor with true and 0
		// idles the looper once), then checks that the count is still 3. Storing the earlier
		// notices again would add rows.
		Thread.sleep(300);
		Screens.waitFor(() -> true, 0);
		assertEquals(3, stored());
		assertEquals(2, helper.getMsgCount("-2"));
		assertEquals(1, helper.getMsgCount("0"));

		// logout stops the service; the next login starts it again
		Screens.open(UserCenterActivity.class);
		SettingActivity setting = Screens.open(SettingActivity.class);
		Screens.click(setting, "退出登录");
		assertEquals(LoginActivity.class.getName(), Screens.next(setting).getComponent().getClassName());
		assertNull(helper.getUser());
		// Logging out must ask for the service to be stopped.
		assertEquals(CalraTiaServer.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		Thread poll = pollThread();
		poll.interrupt();
		poll.join(10000);
		// Once woken after logout, the poll thread must finish within 10 seconds.
		assertTrue(!poll.isAlive());
		Screens.login("13800000004", "123456");
		Screens.open(UserCenterActivity.class);
		// Opening the user center after the new login sets the flag again.
		assertTrue(CalraTiaServer.isopen);
	}

	private static long openDatabases() {
		// getActiveDatabases is called by reflection on SQLiteDatabase; only the databases still
		// open are counted.
		List<SQLiteDatabase> dbs = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
		return dbs.stream().filter(SQLiteDatabase::isOpen).count();
	}

	@Test
	public void aPollTheServerRefusesLeavesNoDatabaseOpen() throws Exception {
		Screens.launch();
		Screens.login("13800000004", "123456");
		Backend.reset(); // the server forgets the token, so the poll is answered 10001
		// The baseline is taken after login, so only databases opened by the poll can change the
		// count.
		long before = openDatabases();
		CalraTiaServer.isopen = true;
		Robolectric.buildService(CalraTiaServer.class).create();
		// The thread is in a sleep frame once it has finished its first poll and is waiting for
		// the next one.
		Screens.waitFor(() -> pollThread() != null
				&& Arrays.stream(pollThread().getStackTrace()).anyMatch(f -> f.getMethodName().equals("sleep")), 15000);
		Screens.waitFor(() -> true, 0);
		// The refused poll must leave as many databases open as before it ran.
		assertEquals(before, openDatabases());
	}

	@Test
	public void typeRowsShowBadgesAndOpeningOneMarksItsMessagesRead() throws Exception {
		pollNoticesForUser4();

		MessageActivity messages = Screens.open(MessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.message_listview);
		assertEquals(2, list.getAdapter().getCount());
		int row = -1;
		View guessRow = null;
		// Both type rows must show a badge of "1". The row whose text mentions the guess type is
		// kept for the second part.
		for (int i = 0; i < 2; i++) {
			View view = list.getAdapter().getView(i, null, list);
			assertEquals("1", Screens.first(view, BadgeView.class).getText().toString());
			if (((TextView) view.findViewById(R.id.message)).getText().toString().contains("猜")) {
				row = i;
				guessRow = view;
			}
		}
		// A plain ListView has no header here, so the position is the adapter row itself.
		list.performItemClick(null, row, row);
		Intent show = Screens.next(messages);
		assertEquals("-2", show.getStringExtra("type"));
		MessageShowActivity one = Screens.open(show);
		assertEquals(1, ((ListView) one.findViewById(R.id.message_listview)).getAdapter().getCount());
		// Opening the type's messages zeroes its unread count.
		assertEquals(0, helper.getMsgCount("-2"));

		SQLiteDatabase db = one.openOrCreateDatabase("calratia.db", 0, null);
		// The one notice of type "-2" is now flagged read in the local table.
		Cursor c = db.rawQuery("select * from message where type = ? and read = 1", new String[]{"-2"});
		assertEquals(1, c.getCount());
		c.close();
		db.close();
		String token = helper.getUser().getToken();
		// The read flag must also reach the server, which is checked in the background.
		Screens.waitFor(() -> readOnServer(token), 15000);

		// back on the list, the read type's row (bound again on the same view) shows no badge
		MessageActivity again = Screens.open(MessageActivity.class);
		// Passing the old row as convertView mimics recycling: binding must hide the badge that
		// view still carries.
		View rebound = ((ListView) again.findViewById(R.id.message_listview)).getAdapter().getView(row, guessRow, list);
		BadgeView badge = Screens.first(rebound, BadgeView.class);
		assertTrue("a read type still shows a badge", badge == null || badge.getVisibility() != View.VISIBLE);
	}

	private static boolean readOnServer(String token) {
		JSONArray data = Screens.api(HttpURL.NOTICE_MESSAGE + "?token=" + token).optJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			// Picks the first notice group labelled with the guess type and returns its read flag;
			// it returns false if no group matches.
			if (data.optJSONObject(i).optString("type").equals("猜涨跌")) {
				return data.optJSONObject(i).optBoolean("read");
			}
		}
		return false;
	}

}
