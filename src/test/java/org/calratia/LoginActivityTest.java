/*
 * Checks login through the screen. A correct login stores the server's profile, avatar and coin
 * balance, and Screens.login already fails unless the user center opens. A wrong password shows an
 * error, starts nothing and stores no user. The register and forgot-password links open their
 * screens.
 */
package org.calratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.calratia.activity.ForgetCapataActivity;
import org.calratia.activity.LoginActivity;
import org.calratia.activity.RegisterActivity;
import org.calratia.bean.BUser;
import org.calratia.utils.SharedHelper;
import org.junit.Test;

/** Login. */
public class LoginActivityTest extends AppTest {

	@Test
	public void loginStoresServerProfileAvatarAndCoinsAndOpensUserCenter() {
		BUser user = Screens.login("13800000001", "123456");
		assertNotNull(user.getToken());
		assertEquals("张明", user.getUsername());
		assertEquals("1", user.getUserid());
		assertEquals("3-5年", user.getInvestTime());
		// 1020 is the starting balance that the coin figures in GuessTest build on.
		assertEquals("1020", user.getCoin());
		assertNotNull(user.getFace());
	}

	@Test
	public void wrongPasswordIsRefusedAndLinksOpenRegisterAndForget() {
		LoginActivity login = Screens.open(LoginActivity.class);
		Screens.type(login, R.id.phone, "13800000001");
		Screens.type(login, R.id.password, "654321");
		Screens.click(login, "登录");
		Screens.toast("账号或密码错误");
		// A refused login starts no screen and leaves SharedHelper without a user.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(new SharedHelper(login).getUser());

		Screens.click(login, "注册");
		assertEquals(RegisterActivity.class.getName(), Screens.next(login).getComponent().getClassName());
		Screens.click(login, "忘记密码");
		assertEquals(ForgetCapataActivity.class.getName(), Screens.next(login).getComponent().getClassName());
	}
}
