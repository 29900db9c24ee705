/*
 * Logs in as user 1, then for each screen in WITH_MENU inflates its options menu into a RoboMenu
 * and selects every item, collecting the class of each screen started. Every class in TOP must be
 * among them. Both arrays hold eleven classes; the follow and fans screens are targets only, and
 * the stock add and search screens are sources only.
 */
package org.calratia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;

import java.util.HashSet;
import java.util.Set;

import org.calratia.activity.GuessUpDownActivity;
import org.calratia.activity.HelperActivity;
import org.calratia.activity.MessageActivity;
import org.calratia.activity.PayActivity;
import org.calratia.activity.QianhaiActivity;
import org.calratia.activity.SettingActivity;
import org.calratia.activity.UserCenterActivity;
import org.calratia.activity.UserFansActivity;
import org.calratia.activity.UserFollowActivity;
import org.calratia.activity.ZiXuanGuAddActivity;
import org.calratia.activity.ZiXuanGuMineActivity;
import org.calratia.activity.ZiXuanGuMineGroupActivity;
import org.calratia.activity.ZiXuanGuSearchActivity;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

/** Every screen that calls setMenu() reaches every top-level screen. */
public class NavigationTest extends AppTest {
	static final Class<?>[] TOP = {UserCenterActivity.class, ZiXuanGuMineActivity.class,
			ZiXuanGuMineGroupActivity.class, QianhaiActivity.class, GuessUpDownActivity.class, PayActivity.class,
			UserFollowActivity.class, UserFansActivity.class, MessageActivity.class, SettingActivity.class,
			HelperActivity.class};
	static final Class<?>[] WITH_MENU = {UserCenterActivity.class, ZiXuanGuMineActivity.class,
			ZiXuanGuAddActivity.class, ZiXuanGuSearchActivity.class, ZiXuanGuMineGroupActivity.class,
			QianhaiActivity.class, GuessUpDownActivity.class, PayActivity.class, MessageActivity.class,
			SettingActivity.class, HelperActivity.class};

	@Test
	public void everyMenuScreenOpensEveryTopLevelScreen() throws Exception {
		// The app is first started through its launcher activity, as on a device, and login comes
		// after.
		Screens.launch();
		Screens.login("13800000001", "123456");
		for (Class<?> screen : WITH_MENU) {
			@SuppressWarnings("unchecked")
			Activity a = Screens.open((Class<? extends Activity>) screen);
			Menu menu = new RoboMenu(a);
			a.onCreateOptionsMenu(menu);
			Set<String> reached = new HashSet<String>();
			for (int i = 0; i < menu.size(); i++) {
				// Only items whose handler returns true are followed; getNextStartedActivity
				// consumes the intent, so each item reads its own.
				if (a.onOptionsItemSelected(menu.getItem(i))) {
					reached.add(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
				}
			}
			for (Class<?> target : TOP) {
				// The message names the source and target screens of a missing route.
				assertTrue(screen.getSimpleName() + " -> " + target.getSimpleName(), reached.contains(target.getName()));
			}
		}
	}
}
