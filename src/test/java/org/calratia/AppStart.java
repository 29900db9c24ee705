package org.calratia;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (see README): starts the launcher activity from the manifest under
 * Robolectric and prints the screen it shows. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity start = Screens.launch();
		System.out.println(Screens.describe(start));
		try {
			Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || start.isFinishing(), 20000);
		} catch (AssertionError timeout) {
			// still on the launch screen
		}
		System.out.println(Screens.describe(start));
	}
}
