/*
 * Launches the app through StartActivity and follows what the version check decides.
 * Backend.setVersion makes the server report a newer version, which brings up the update dialog.
 * Without it the app goes straight to the guide screen. Backend.stop covers a server missing
 * before launch or failing during the download. The download test waits on the "isover" guide flag
 * and the progress dialog before checking the saved file.
 */
package org.calratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import org.calratia.activity.GuidActivity;
import org.calratia.activity.StartActivity;
import org.calratia.utils.SharedHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

/** Launch, first-run tables and the update check. */
public class StartActivityTest extends AppTest {

	@Test
	public void firstLaunchCreatesTablesAndEntersGuideWhenNoUpdate() throws Exception {
		Activity start = Screens.launch();
		assertTrue(start instanceof StartActivity);
		assertEquals(GuidActivity.class.getName(), Screens.next(start).getComponent().getClassName());
		assertTrue(start.isFinishing());
		// calratia.db holds the app's tables. The query counts which of the two expected table
		// names exist, so 2 means both were created on first launch.
		SQLiteDatabase db = start.openOrCreateDatabase("calratia.db", 0, null);
		Cursor tables = db.rawQuery("select name from sqlite_master where type = 'table' and name in (?, ?)",
				new String[]{"message", "msgcount"});
		assertEquals(2, tables.getCount());
		tables.close();
		db.close();
	}

	@Test
	public void newerVersionDownloadsWithProgressAndRefusesAForeignApk() throws Exception {
		// Release notes are separated by "|" and appear in the dialog one per line, joined with
		// \r\n.
		Backend.setVersion("2-1.1", "修复问题|提升速度");
		Activity start = Screens.launch();
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("程序更新提示", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("检测到有新版本 2-1.1"));
		assertTrue(shadowOf(dialog).getMessage().toString().contains("修复问题\r\n提升速度"));

		// Accepting the update starts the download behind a ProgressDialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 15000);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		SharedHelper helper = new SharedHelper(start);
		// "isover" turning "false" is taken as the end of the download, and by then the progress
		// must stand at 100.
		Screens.waitFor(() -> "false".equals(helper.getGuid("isover")), 15000);
		assertEquals(100, progress.getProgress());
		// The download is saved as calratia/calratia.apk on external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "calratia/calratia.apk").length() > 0);
		// the file is not this app's signed package, so nothing is installed
		Thread.sleep(500);
		// The pause and this zero-length wait give any work queued after the download a chance to
		// run before the check that no installer was started.
		Screens.waitFor(() -> true, 0);
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void aFailedDownloadClosesTheProgressAndSaysSo() throws Exception {
		Backend.setVersion("2-1.1", "修复问题");
		Screens.launch();
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
		// The server goes away only after the dialog is up, so only the download itself fails.
		Backend.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 15000);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Screens.toast("下载更新失败，请稍后再试");
		assertFalse(progress.isShowing());
	}

	@Test
	public void cancellingTheUpdateEntersGuide() throws Exception {
		Backend.setVersion("2-1.1", "修复问题");
		Activity start = Screens.launch();
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
		// Declining the update goes on to the guide screen as if no update existed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(GuidActivity.class.getName(), Screens.next(start).getComponent().getClassName());
	}

	@Test
	public void withoutServerShowsNetworkDialogAndQuits() throws Exception {
		Backend.stop();
		try {
			Activity start = Screens.launch();
			Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("网络不稳定！", shadowOf(dialog).getMessage().toString());
			// The negative button on the network dialog must close the launch screen.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Screens.waitFor(start::isFinishing, 15000);
		} finally {
			// Brings the server back even when an assertion above fails.
			Backend.start();
		}
	}
}
