/*
 * Pages a fixed list of prebuilt views in a ViewPager, using each view itself as its page object:
 * it is added on instantiate and removed on destroy.
 */
package org.calratia.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class GuidPagerAdapter extends PagerAdapter {
    List<View> listviews;

    public GuidPagerAdapter(List<View> listViews) {
        this.listviews = listViews;
    }

    @Override
    public int getCount() {
        return listviews.size();
    }

    /**
     * Returning the view makes the identity check in isViewFromObject match each page to its view.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(listviews.get(position), 0);
        return listviews.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(listviews.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
