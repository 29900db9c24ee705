package org.calratia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Test and start helpers: start screens as the app does, wait for them, read what they show. */
public final class Screens {
	private Screens() {
	}

	/** The launcher activity named by the manifest, started as the launcher starts it. */
	public static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		return Robolectric.buildActivity(type, main).setup().get();
	}

	/** Runs the main looper until cond holds; background threads post to it meanwhile. */
	public static void waitFor(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts of the visible text views below v, one per line. */
	public static String text(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** What a person sees: the screen's title and texts, the open dialog and the last toast. */
	public static String describe(Activity a) {
		StringBuilder sb = new StringBuilder("== " + a.getClass().getSimpleName() + ": " + a.getTitle() + " ==\n");
		sb.append(text(a.getWindow().getDecorView()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			sb.append("[dialog] ").append(shadowOf(dialog).getTitle()).append(": ")
					.append(shadowOf(dialog).getMessage()).append('\n');
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			sb.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return sb.toString();
	}
}
