/*
 * Robolectric tests of password reset by SMS code. The first runs the whole flow, from requesting
 * a code to logging in with the new password. The second checks that an unknown phone, a missing
 * code, mismatched passwords and a wrong code each get their own refusal toast.
 */
package org.calratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import org.calratia.activity.ForgetCapataActivity;
import org.calratia.activity.ForgetUpdatePassActivity;
import org.calratia.activity.LoginActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import standin.Backend;

/** A new password by SMS code. */
public class ForgetPasswordTest extends AppTest {

	@Test
	public void newPasswordByCodeThenLoginWithIt() throws Exception {
		ForgetCapataActivity capata = Screens.open(ForgetCapataActivity.class);
		Screens.type(capata, R.id.phone, "13800000002");
		Screens.click(capata, "获取验证码");
		Button fetch = (Button) capata.findViewById(R.id.btn_fetch);
		// A disabled fetch button shows that the code request went through; the test waits up to
		// 15000 ms for it before reading the code the backend issued.
		Screens.waitFor(() -> !fetch.isEnabled(), 15000);
		Screens.type(capata, R.id.yaoma, Backend.smsCode("13800000002"));
		Screens.click(capata, "下一步");
		ForgetUpdatePassActivity update = Screens.open(Screens.next(capata));
		Screens.type(update, R.id.password, "654321");
		Screens.type(update, R.id.repassword, "654321");
		Screens.click(update, "确定");
		Screens.toast("更新成功，请登陆！");
		assertEquals(LoginActivity.class.getName(), Screens.next(update).getComponent().getClassName());
		assertEquals("李华", Screens.login("13800000002", "654321").getUsername());
		// Scans the HttpService log lines to check that no request URL carried the password as
		// pwd=.
		assertTrue("a password went into a URL", ShadowLog.getLogsForTag("HttpService").stream().noneMatch(l -> l.msg.contains("pwd=")));
	}

	@Test
	public void unknownPhoneMissingCodeAndWrongCodeAreRefused() throws Exception {
		ForgetCapataActivity capata = Screens.open(ForgetCapataActivity.class);
		Screens.type(capata, R.id.phone, "13899999999");
		Screens.click(capata, "获取验证码");
		Screens.toast("用户不存在");
		Screens.click(capata, "下一步");
		Screens.toast("请先输入获取的验证码！");

		// Opens the second step directly with a fixed code instead of the one sent, so once the
		// passwords match the server rejects the code.
		Intent wrong = new Intent(capata, ForgetUpdatePassActivity.class)
				.putExtra("phone", "13800000002").putExtra("code", "000000");
		ForgetUpdatePassActivity update = Screens.open(wrong);
		Screens.type(update, R.id.password, "654321");
		Screens.type(update, R.id.repassword, "654322");
		Screens.click(update, "确定");
		// Mismatched passwords are reported before the code is checked.
		Screens.toast("两次密码不一致");
		Screens.type(update, R.id.repassword, "654321");
		Screens.click(update, "确定");
		Screens.toast("注册手机验证码错误");
	}
}
