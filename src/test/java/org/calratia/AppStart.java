package org.calratia;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/**
 * The start command (see README): starts the backend stand-in, then the launcher activity from
 * the manifest under Robolectric, and follows a fresh install from launch to the guide to login,
 * printing each screen. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Backend.start();
		Activity screen = Screens.launch();
		System.out.println(Screens.describe(screen));
		while (screen != null) {
			Activity current = screen;
			try {
				screen = Screens.open(Screens.next(current));
			} catch (AssertionError stays) {
				screen = null;
			}
			if (screen != null) {
				ViewPager pager = (ViewPager) screen.findViewById(R.id.guid);
				if (pager != null) {
					pager.setCurrentItem(pager.getAdapter().getCount() - 1);
					System.out.println(Screens.describe(screen));
					Screens.first(pager, Button.class).performClick();
					System.out.println("(tapped the guide's enter button)");
				} else {
					System.out.println(Screens.describe(screen));
				}
			}
		}
	}

}
