/*
 * Checks registration. Asking for a code disables the fetch button and runs a 60-second countdown
 * on its label. The right code with matching passwords stores the token and opens the
 * questionnaire. The phone number, password length, repeated password and code are each checked
 * with a toast, and after these refusals the screen stays open and no user is stored.
 */
package org.calratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import java.time.Duration;

import org.calratia.activity.AskActivity;
import org.calratia.activity.RegisterActivity;
import org.calratia.utils.SharedHelper;
import org.junit.Test;

import standin.Backend;

/** Registration with an SMS code. */
public class RegisterActivityTest extends AppTest {
	/**
	 * Shared by both tests; no other test in this document uses it.
	 */
	static final String PHONE = "13900000009";

	@Test
	public void codeWithCountdownThenRegisterStoresTokenAndOpensQuestionnaire() {
		RegisterActivity reg = Screens.open(RegisterActivity.class);
		Button fetch = (Button) reg.findViewById(R.id.btn_fetch);
		Screens.type(reg, R.id.phone, PHONE);
		Screens.click(reg, "获取验证码");
		// The button turns disabled once the code request has been answered.
		Screens.waitFor(() -> !fetch.isEnabled(), 15000);
		// idleFor moves the main looper's clock on: one second in, the label reads 59; after sixty
		// more seconds the plain label returns and the button is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("重新获取（59）", fetch.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取", fetch.getText().toString());
		assertTrue(fetch.isEnabled());

		// The code the backend generated for PHONE.
		Screens.type(reg, R.id.yaoma, Backend.smsCode(PHONE));
		Screens.type(reg, R.id.password, "abc123");
		Screens.type(reg, R.id.repassword, "abc123");
		Screens.click(reg, "注册");
		assertEquals(AskActivity.class.getName(), Screens.next(reg).getComponent().getClassName());
		assertNotNull(new SharedHelper(reg).getUser().getToken());
	}

	@Test
	public void phonePasswordRepeatAndCodeAreChecked() {
		RegisterActivity reg = Screens.open(RegisterActivity.class);
		// Ten digits is refused before any code is requested.
		Screens.type(reg, R.id.phone, "1390000000");
		Screens.click(reg, "获取验证码");
		Screens.toast("请正确填写你的手机号码！");
		Screens.type(reg, R.id.phone, PHONE);
		// Five characters is below the accepted password length.
		Screens.type(reg, R.id.password, "abc12");
		Screens.click(reg, "注册");
		Screens.toast("密码至少六个字符，小于30个字符");
		Screens.type(reg, R.id.password, "abc123");
		Screens.type(reg, R.id.repassword, "abc124");
		Screens.click(reg, "注册");
		Screens.toast("两次密码不一致");
		Screens.type(reg, R.id.repassword, "abc123");
		// The code is wrong only here; each earlier refusal was fixed first, so each toast belongs
		// to one check.
		Screens.type(reg, R.id.yaoma, "000000");
		Screens.click(reg, "注册");
		Screens.toast("注册手机验证码错误");
		assertFalse(reg.isFinishing());
		// Nothing is stored after refused registrations.
		assertNull(new SharedHelper(reg).getUser());
	}
}
