package org.calratia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import org.calratia.R;
import org.calratia.bean.BUser;
import org.calratia.server.CalraTiaServer;
import org.calratia.utils.BitmapUtil;
import org.calratia.utils.SharedHelper;

/**
 * Settings menu that opens the sub-screens and handles logout.
 */
public class SettingActivity extends SuperFragmentActivity{
	
	ImageView avatar;
	BUser user;
	SharedHelper helper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting);
		this.setMenu();
		helper = new SharedHelper(this);
		user = helper.getUser();
		avatar = (ImageView) findView(R.id.setting_avatar);
		// The avatar is stored on the user as a base64 string and decoded here.
		avatar.setImageBitmap(BitmapUtil.base64ToBitmap(user.getFace()));
	}
	/**
	 * 关于
	 * @param view
	 */
	public void about(View view){
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}
	/**
	 * 修改密码
	 * @param view
	 */
	public void editpass(View view){
		Intent intent = new Intent(this,SettingEditPassActivity.class);
		startActivity(intent);
	}
	public void editask(View view){
		Intent intent = new Intent(this,SettingEditAskActivity.class);
		startActivity(intent);
	}
	/**
	 * 修改头像
	 * @param view
	 */
	public void editavatar(View view){
		Intent intent = new Intent(this,AvatarSwitchActivity.class);
		startActivity(intent);
	}
	/**
	 * 退出
	 * @param view
	 */
	public void quitlog(View view){
		// Logout clears the stored user, stops the service held by UserCenterActivity, and sets
		// CalraTiaServer.isopen to false. It then opens the login screen and finishes this one.
		helper.putUser(null);
		this.stopService(UserCenterActivity.service);
		CalraTiaServer.isopen = false;
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
}
