/*
 * Home screen with two tabs, where a RadioGroup and a ViewPager are kept in step in both
 * directions. It also turns on the navigation menu, sets the service's open flag and starts the
 * message service.
 */
package org.calratia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.calratia.R;
import org.calratia.fragment.UserTabsPagerAdapter;
import org.calratia.server.CalraTiaServer;

/**
 * 首页：好友操盘和我的操盘两页，并启动消息服务
 */
public class UserCenterActivity extends SuperFragmentActivity {
	/** 消息服务，退出登录时用它停止 */
	public static Intent service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		setTitle(R.string.user_center_title);
		setMenu();

		final RadioGroup tab = (RadioGroup) findView(R.id.tab_main);
		final ViewPager pager = (ViewPager) findView(R.id.user_main_pager);
		((RadioButton) tab.getChildAt(0)).setChecked(true);
		tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The button's position in the group is used as the page index, so the buttons
				// must be direct children of the group, in the pager's page order.
				pager.setCurrentItem(group.indexOfChild(findViewById(checkedId)));
			}
		});
		// Page to tab: selecting page 1 checks the second button.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((RadioButton) tab.getChildAt(position)).setChecked(true);
			}
		});
		pager.setAdapter(new UserTabsPagerAdapter(getSupportFragmentManager(), this));

		// 退出登录会把 isopen 置为 false，重新进入时打开
		CalraTiaServer.isopen = true;
		service = new Intent(this, CalraTiaServer.class);
		startService(service);
	}
}
