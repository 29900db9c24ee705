/*
 * Checks the guide pager: it has four pages, and moving to each later page swaps the page mark for
 * a new drawable and recolours the root. The button inside the pager opens login and stores the
 * "isover" flag as "true". Once the flag is set, opening the guide goes straight on, to login with
 * no stored user or to the user center with one.
 */
package org.calratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.calratia.activity.GuidActivity;
import org.calratia.activity.LoginActivity;
import org.calratia.activity.UserCenterActivity;
import org.calratia.bean.BUser;
import org.calratia.utils.SharedHelper;
import org.junit.Test;

/** The guide pages and the flag that skips them later. */
public class GuidActivityTest extends AppTest {

	@Test
	public void pagesSetMarkAndColourAndEnterStoresFlag() {
		GuidActivity guide = Screens.open(GuidActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guid);
		ImageView mark = (ImageView) guide.findViewById(R.id.page_point);
		View root = guide.findViewById(R.id.root);
		assertEquals(4, pager.getAdapter().getCount());
		// Colours for pages 1 to 3, indexed as page − 1; page 0 is the starting page and is not
		// checked.
		int[] colours = {R.color.guid_color_second, R.color.guid_color_third, R.color.guid_color_fourth};
		for (int page = 1; page <= 3; page++) {
			Drawable before = mark.getDrawable();
			pager.setCurrentItem(page);
			// assertNotSame compares identity, so each page change must set a different drawable
			// object on the mark.
			assertNotSame(before, mark.getDrawable());
			assertEquals(guide.getResources().getColor(colours[page - 1]), ((ColorDrawable) root.getBackground()).getColor());
		}
		// Takes the first Button found depth first in the pager's views.
		Screens.first(pager, Button.class).performClick();
		assertEquals(LoginActivity.class.getName(), Screens.next(guide).getComponent().getClassName());
		assertEquals("true", new SharedHelper(guide).getGuid("isover"));
	}

	@Test
	public void laterLaunchSkipsGuideToLoginOrUserCenter() {
		// The login screen only serves as the Context for SharedHelper.
		SharedHelper helper = new SharedHelper(Screens.open(LoginActivity.class));
		helper.putGuid("isover", "true");
		GuidActivity guide = Screens.open(GuidActivity.class);
		assertEquals(LoginActivity.class.getName(), Screens.next(guide).getComponent().getClassName());
		// Even an empty BUser, once stored, sends the guide to the user center.
		helper.putUser(new BUser());
		guide = Screens.open(GuidActivity.class);
		assertEquals(UserCenterActivity.class.getName(), Screens.next(guide).getComponent().getClassName());
	}

}
