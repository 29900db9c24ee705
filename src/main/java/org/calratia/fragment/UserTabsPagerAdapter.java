/*
 * Supplies the two user tabs to a ViewPager: position 0 is CaopanFriendFragment, which requests
 * t=1, and position 1 is CaopanFragment, which requests t=0.
 */
package org.calratia.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class UserTabsPagerAdapter extends FragmentPagerAdapter {
	Activity activity;
	 
	public UserTabsPagerAdapter(FragmentManager fm,Activity activity) { 
		super(fm);
		this.activity=activity;
	}
  
	@Override
	public Fragment getItem(int position) { 
		// Any position other than 0 or 1 returns null; getCount returning 2 keeps requests inside
		// that range.
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment=new CaopanFriendFragment(activity);
			break;
		case 1:
			fragment=new CaopanFragment(activity);
			break; 
		}

		return fragment;
	}
  
	@Override
	public int getCount() {
		return 2;
	}

}
