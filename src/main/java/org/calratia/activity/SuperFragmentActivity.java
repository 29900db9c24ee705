/*
 * Base for screens with a navigation menu. setMenu raises a flag and rebuilds the options menu.
 * onCreateOptionsMenu then adds one item per title with id Menu.FIRST plus its index.
 * onOptionsItemSelected maps that id back to the same index in the target list and starts that
 * screen.
 */
package org.calratia.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.calratia.R;

/**
 * 带导航菜单的界面基类，setMenu() 后菜单里列出各个顶层界面
 */
public class SuperFragmentActivity extends FragmentActivity {
	/**
	 * MENU_TITLES and MENU_TARGETS are parallel: entry i of one labels entry i of the other, so
	 * both must keep the same length and order.
	 */
	static final int[] MENU_TITLES = new int[]{R.string.menu_center, R.string.menu_zixuangu,
			R.string.menu_group, R.string.menu_qianhai, R.string.menu_guess, R.string.menu_pay,
			R.string.menu_follow, R.string.menu_fans, R.string.menu_message,
			R.string.menu_setting, R.string.menu_help};
	static final Class<?>[] MENU_TARGETS = new Class<?>[]{UserCenterActivity.class,
			ZiXuanGuMineActivity.class, ZiXuanGuMineGroupActivity.class, QianhaiActivity.class,
			GuessUpDownActivity.class, PayActivity.class, UserFollowActivity.class,
			UserFansActivity.class, MessageActivity.class, SettingActivity.class,
			HelperActivity.class};

	boolean menu = false;

	public View findView(int id) {
		return findViewById(id);
	}

	/**
	 * 打开导航菜单
	 */
	public void setMenu() {
		menu = true;
		// Makes onCreateOptionsMenu run again, so a menu built before the flag was set gains the
		// navigation items.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu m) {
		if (menu) {
			for (int i = 0; i < MENU_TITLES.length; i++) {
				m.add(Menu.NONE, Menu.FIRST + i, Menu.NONE, MENU_TITLES[i]);
			}
		}
		return super.onCreateOptionsMenu(m);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu.FIRST is 1, so item id 4 gives index 3, which starts QianhaiActivity; an index
		// outside 0..10, or any item while the flag is off, goes to super.
		int index = item.getItemId() - Menu.FIRST;
		if (menu && index >= 0 && index < MENU_TARGETS.length) {
			startActivity(new Intent(this, MENU_TARGETS[index]));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
