/*
 * Supplies the two pages of the Qianhai tabs to a ViewPager: position 0 is QianhaiTodayFragment
 * and position 1 is QianhaiHistoryFragment, each given the activity passed in here.
 */
package org.calratia.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class QianhaiTabsPagerAdapter extends FragmentPagerAdapter { 
	Activity activity;
	
	public QianhaiTabsPagerAdapter(FragmentManager fm,Activity activity) { 
		super(fm);
		this.activity=activity; 
	}
 
	@Override
	public Fragment getItem(int position) { 
		// Stays null for any position other than 0 or 1; getCount returning 2 keeps the pager
		// within that range.
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment=new QianhaiTodayFragment(activity);
			break;
		case 1: 
			fragment=new QianhaiHistoryFragment(activity);
			break; 
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
