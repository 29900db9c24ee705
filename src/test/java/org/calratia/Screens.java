package org.calratia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.calratia.activity.LoginActivity;
import org.calratia.activity.UserCenterActivity;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.utils.SharedHelper;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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

	/** Starts the screen an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Waits until the activity starts another screen and returns that intent. */
	public static Intent next(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 15000);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Waits for a toast with that text. */
	public static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000);
	}

	/** Waits for an alert dialog with that message and returns it. */
	public static AlertDialog dialog(String message) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 15000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The visible view showing exactly that text (a button, a label), or null. */
	public static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view of that type at or below v (depth first), or null. */
	public static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = first(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the visible view showing that text. */
	public static void click(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("nothing shows " + text + " on " + a.getClass().getSimpleName());
		}
		v.performClick();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Logs in through the login screen and returns the user it stored. */
	public static BUser login(String phone, String password) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.phone, phone);
		type(login, R.id.password, password);
		click(login, "登录");
		Intent in = next(login);
		if (!UserCenterActivity.class.getName().equals(in.getComponent().getClassName())) {
			throw new AssertionError("login did not open the user center");
		}
		return new SharedHelper(login).getUser();
	}

	/** Another client of the backend (a second phone): logs in and returns the token. */
	public static String token(String phone) throws Exception {
		return api(HttpURL.USER_LOGIN + "?phone=" + phone + "&pwd=123456").getString("token");
	}

	/** A backend call made by such a client. */
	public static JSONObject api(String url) {
		try {
			return new JSONObject(new HttpService().get(url));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The app's own adapter behind a list (the pull list wraps it with its loading rows). */
	public static ListAdapter adapter(PullToRefreshListView pull) {
		ListAdapter adapter = pull.getRefreshableView().getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The first row of an adapter whose value under key contains text. */
	public static int row(ListAdapter adapter, String key, String text) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (String.valueOf(((Map<?, ?>) adapter.getItem(i)).get(key)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** A person pulling the list down (reload) or up (next page): the screen's refresh listener runs. */
	@SuppressWarnings("unchecked")
	public static void pull(PullToRefreshListView pull, boolean down) {
		PullToRefreshBase.OnRefreshListener2<android.widget.ListView> listener = ReflectionHelpers.getField(pull, "mOnRefreshListener2");
		if (down) {
			listener.onPullDownToRefresh(pull);
		} else {
			listener.onPullUpToRefresh(pull);
		}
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
