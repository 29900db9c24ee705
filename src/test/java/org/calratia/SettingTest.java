/*
 * Drives the settings, password, questionnaire, avatar, about and help screens under Robolectric
 * against the running backend. Each test checks what the screen shows and what the server holds
 * afterwards. Most tests call login() first so that token is set, and serverFace() and the other
 * api queries reuse that token to read the user's state back from the server. The gallery and
 * camera tests act out the external picker, camera and crop screens themselves: picture() writes a
 * PNG where the app expects one, and forResult() plus Robolectric's receiveResult hand the result
 * back to the waiting screen.
 */
package org.calratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.calratia.activity.AboutActivity;
import org.calratia.activity.AvatarLocalActivity;
import org.calratia.activity.AvatarPhotoActivity;
import org.calratia.activity.AvatarSwitchActivity;
import org.calratia.activity.HelperActivity;
import org.calratia.activity.SettingActivity;
import org.calratia.activity.SettingEditAskActivity;
import org.calratia.activity.SettingEditAvatarActivity;
import org.calratia.activity.SettingEditPassActivity;
import org.calratia.http.HttpURL;
import org.calratia.utils.SharedHelper;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.Backend;

/** Settings, password, questionnaire, avatar, about and help. */
public class SettingTest extends AppTest {
	/**
	 * Set by login(). A query built before login() would carry the text "null" as its token.
	 */
	String token;

	private void login() {
		// Logs in as the first seeded account with its starting password and keeps the session
		// token for the server queries below.
		token = Screens.login("13800000001", "123456").getToken();
	}

	private String serverFace() throws Exception {
		// Reads the avatar URL from the server rather than from local storage, so the avatar tests
		// can tell whether a change actually reached it.
		return Screens.api(HttpURL.USER_INFOR + "?token=" + token).getString("face");
	}

	@Test
	public void settingsShowAvatarAndOpenEachEntry() {
		login();
		SettingActivity setting = Screens.open(SettingActivity.class);
		assertNotNull(((ImageView) setting.findViewById(R.id.setting_avatar)).getDrawable());
		// Each pair is a visible label and the class name of the activity that clicking that label
		// must start.
		String[][] entries = {{"关于", AboutActivity.class.getName()}, {"修改密码", SettingEditPassActivity.class.getName()},
				{"修改问卷", SettingEditAskActivity.class.getName()}, {"修改头像", AvatarSwitchActivity.class.getName()}};
		for (String[] entry : entries) {
			Screens.click(setting, entry[0]);
			// The started intent is read right after each click, so each label is checked against
			// its own target.
			assertEquals(entry[1], Screens.next(setting).getComponent().getClassName());
		}
	}

	@Test
	public void passwordChecksFieldsThenServerChangesIt() {
		login();
		SettingEditPassActivity pass = Screens.open(SettingEditPassActivity.class);
		// The checks fire in field order. With every field empty only the old-password message
		// shows, and each field filled in uncovers the next message.
		Screens.click(pass, "修改");
		Screens.toast("请输入原密码");
		Screens.type(pass, R.id.opwd, "111111");
		Screens.click(pass, "修改");
		Screens.toast("请输入新密码");
		Screens.type(pass, R.id.npwd, "222222");
		Screens.type(pass, R.id.nrpwd, "222223");
		Screens.click(pass, "修改");
		Screens.toast("两次密码不一致");
		Screens.type(pass, R.id.nrpwd, "222222");
		Screens.click(pass, "修改");
		// Every field now passes the local checks, so this refusal comes from the server because
		// the old password 111111 is wrong.
		Screens.toast("账号或密码错误");
		Screens.type(pass, R.id.opwd, "123456");
		Screens.click(pass, "修改");
		Screens.toast("修改成功");
		// After a successful change the old-password field and the repeated-new field are emptied;
		// the new-password field is not checked.
		assertEquals("", ((EditText) pass.findViewById(R.id.opwd)).getText().toString());
		assertEquals("", ((EditText) pass.findViewById(R.id.nrpwd)).getText().toString());
		// Logging in with 222222 proves that the server stored the new password.
		assertEquals("张明", Screens.login("13800000001", "222222").getUsername());
		// Any HttpService log line containing "pwd=" would mean a password was sent as a URL
		// parameter.
		assertTrue("a password went into a URL", ShadowLog.getLogsForTag("HttpService").stream().noneMatch(l -> l.msg.contains("pwd=")));
	}

	@Test
	public void questionnaireLoadsServerProfileAndSavesChanges() throws Exception {
		login();
		SettingEditAskActivity ask = Screens.open(SettingEditAskActivity.class);
		EditText name = (EditText) ask.findViewById(R.id.realname);
		// The profile arrives asynchronously, so the test waits up to 15 s for the name field to
		// fill before reading any field.
		Screens.waitFor(() -> name.getText().length() > 0, 15000);
		assertEquals("张明", name.getText().toString());
		// Expected seeded profile: slider at 50, danger bar at 30, and the "3-5年" choice checked.
		assertEquals(50, ((SeekBar) ask.findViewById(R.id.ask_seekbar)).getProgress());
		assertEquals(30, ((ProgressBar) ask.findViewById(R.id.ask_danger_bar)).getProgress());
		assertTrue(((RadioButton) Screens.find(ask.getWindow().getDecorView(), "3-5年")).isChecked());

		name.setText("张小明");
		Screens.click(ask, "保存");
		Screens.toast("修改成功");
		// A successful save updates both the locally stored user and the server's realname.
		assertEquals("张小明", new SharedHelper(ask).getUser().getUsername());
		assertEquals("张小明", Screens.api(HttpURL.USER_INFOR + "?token=" + token).getString("realname"));
	}

	@Test
	public void avatarFromServerListIsSavedAndShown() throws Exception {
		login();
		// Records the stored avatar before the change, for the comparison at the end.
		String before = new SharedHelper(Screens.open(SettingActivity.class)).getUser().getFace();
		AvatarSwitchActivity choose = Screens.open(AvatarSwitchActivity.class);
		Screens.click(choose, "头像库");
		SettingEditAvatarActivity list = Screens.open(Screens.next(choose));
		GridView grid = (GridView) list.findViewById(R.id.avatar_list);
		Screens.waitFor(() -> grid.getAdapter() != null, 15000);
		// The server's avatar library holds six pictures.
		assertEquals(6, grid.getAdapter().getCount());
		// The options menu is built by hand on a RoboMenu, and its first item is the update
		// action.
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		RoboMenuItem update = (RoboMenuItem) menu.getItem(0);
		assertEquals("更新", update.getTitle().toString());
		update.click();
		Screens.toast("你还没有选择您的更新头像");

		// Selects adapter position 4, the fifth picture. Before this, updating with no selection
		// only produced the toast above.
		grid.performItemClick(null, 4, 4);
		update.click();
		assertEquals(SettingActivity.class.getName(), Screens.next(list).getComponent().getClassName());
		// The server now holds exactly the face URL of the chosen grid item.
		assertEquals(((java.util.Map<?, ?>) grid.getAdapter().getItem(4)).get("face"), serverFace());
		assertNotEquals(before, new SharedHelper(list).getUser().getFace());
	}

	@Test
	public void avatarUpdateBeforeTheListLoadsAsksForAChoice() {
		login();
		// With the server down the avatar list never loads, so the update action finds no
		// selection and asks for a choice instead of failing.
		Backend.stop();
		SettingEditAvatarActivity list = Screens.open(SettingEditAvatarActivity.class);
		Screens.toast("网络错误，请检查网络连接");
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.getItem(0)).click();
		Screens.toast("你还没有选择您的更新头像");
	}

	/** A picture file, as the gallery, camera or crop screen leaves it. */
	private static void picture(File file, int rgb) throws Exception {
		// A 300 by 240 picture of one solid colour gives the decode, crop and shrink steps real
		// pixels to work on.
		BufferedImage image = new BufferedImage(300, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 240; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		// Creates the parent folders first, because the crop output or camera path may point into
		// a folder that does not exist yet.
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
	}

	/** The screen that a screen started for its result (the gallery, camera or crop screen). */
	private static Intent forResult(Activity screen) {
		// Robolectric records a startActivityForResult call in both of its started-activity
		// queues. Taking the plain entry too keeps a later read of the next started activity from
		// returning this request.
		shadowOf(screen).getNextStartedActivity();
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	/** The crop screen's part: write the cropped picture where asked and return it. */
	private static void crop(Activity screen) throws Exception {
		Intent crop = forResult(screen);
		// The crop step is handled by the crop library's activity, which is started for a result.
		assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the cropped picture to the URI the app passed as EXTRA_OUTPUT, then answers
		// RESULT_OK with that same URI.
		picture(new File(output.getPath()), 0x3366cc);
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
	}

	@Test
	public void avatarFromGalleryIsCroppedShrunkUploadedAndSaved() throws Exception {
		login();
		// The server's avatar before the upload, compared with the one after it.
		String before = serverFace();
		AvatarSwitchActivity choose = Screens.open(AvatarSwitchActivity.class);
		Screens.click(choose, "相册");
		AvatarLocalActivity local = Screens.open(Screens.next(choose));
		Intent pick = forResult(local);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picked file lives in the app's cache and is returned as a file URI, as a gallery app
		// would return it.
		File picked = new File(local.getCacheDir(), "picked.png");
		picture(picked, 0xcc3333);
		shadowOf(local).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		crop(local);
		assertEquals(SettingActivity.class.getName(), Screens.next(local).getComponent().getClassName());
		// The uploaded avatar is served from the image host's qdrimage path.
		assertTrue(serverFace().startsWith("http://image.avatar-host.example/qdrimage/"));
		assertNotEquals(before, serverFace());
		assertNotNull(new SharedHelper(local).getUser().getFace());
	}

	@Test
	public void avatarFromCameraIsCroppedUploadedAndSaved() throws Exception {
		login();
		String before = serverFace();
		// The camera branch runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AvatarSwitchActivity choose = Screens.open(AvatarSwitchActivity.class);
		Screens.click(choose, "拍照");
		Intent capture = forResult(choose);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The app tells the camera where to save, and the test writes the shot there itself.
		Uri shot = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(shot.getPath()), 0x33aa55);
		// The camera returns no data intent, so the app must read the picture from the file it
		// asked for.
		shadowOf(choose).receiveResult(capture, Activity.RESULT_OK, null);
		AvatarPhotoActivity photo = Screens.open(Screens.next(choose));
		crop(photo);
		assertEquals(SettingActivity.class.getName(), Screens.next(photo).getComponent().getClassName());
		assertNotEquals(before, serverFace());

		// a cancelled shot is reported and changes nothing
		Screens.click(choose, "拍照");
		shadowOf(choose).receiveResult(forResult(choose), Activity.RESULT_CANCELED, null);
		Screens.toast("拍照出现异常，请查看你的相机是否正确设置！");
	}

	@Test
	public void aboutShowsPackageVersionAndHelpLoadsBundledPage() throws Exception {
		AboutActivity about = Screens.open(AboutActivity.class);
		// The text joins the team line and the version, here 1.0, with a line break.
		assertEquals("钱大人开发团队\n钱大人版本：1.0", ((TextView) about.findViewById(R.id.about_text)).getText().toString());
		HelperActivity help = Screens.open(HelperActivity.class);
		assertEquals("file:///android_asset/helper/index.html",
				shadowOf((android.webkit.WebView) help.findViewById(R.id.web)).getLastLoadedUrl());
		// read() returns -1 on an empty stream, so a first byte above zero shows the asset opens
		// and has content.
		assertTrue(help.getAssets().open("helper/index.html").read() > 0);
	}
}
