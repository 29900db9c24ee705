/*
 * Robolectric tests of the questionnaire screen after logging in. One fills the questionnaire in
 * and checks which screen comes next and what user data is stored. The other checks that a blank
 * name is rejected.
 */
package org.calratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.TextView;

import org.calratia.activity.AskActivity;
import org.calratia.activity.UserCenterActivity;
import org.calratia.bean.BUser;
import org.calratia.utils.SharedHelper;
import org.junit.Test;

/** The questionnaire. */
public class AskActivityTest extends AppTest {

	@Test
	public void filledQuestionnaireSavesProfileAndStoresIt() {
		Screens.login("13800000003", "123456");
		AskActivity ask = Screens.open(AskActivity.class);
		((SeekBar) ask.findViewById(R.id.ask_seekbar)).setProgress(40);
		// The label follows the seek bar as a percentage.
		assertEquals("40%", ((TextView) ask.findViewById(R.id.ask_label_showp)).getText().toString());
		Screens.click(ask, "5年以上");
		Screens.type(ask, R.id.realname, "王小强");
		Screens.click(ask, "完成");
		assertEquals(UserCenterActivity.class.getName(), Screens.next(ask).getComponent().getClassName());
		BUser user = new SharedHelper(ask).getUser();
		assertEquals("王小强", user.getUsername());
		assertEquals("5年以上", user.getInvestTime());
		// The single seek bar value is expected in both the invest money and invest profit fields.
		assertEquals("40", user.getInvestMoney());
		assertEquals("40", user.getInvestProfit());
	}

	@Test
	public void emptyNameIsRefused() {
		Screens.login("13800000003", "123456");
		AskActivity ask = Screens.open(AskActivity.class);
		// Spaces alone must count as an empty name, and no next screen may start.
		Screens.type(ask, R.id.realname, "  ");
		Screens.click(ask, "完成");
		Screens.toast("请正确填写真实姓名");
		assertNull(shadowOf(ask).getNextStartedActivity());
	}
}
