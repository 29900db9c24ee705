/*
 * Shows a four-page intro pager on first launch and later skips it based on a stored "isover"
 * flag. onCreate either calls comein at once or builds page views from raw drawable resources,
 * wrapping the last image in a layout with an enter button. Pressing that button opens the next
 * screen and stores the flag. onPageSelected swaps the page indicator image and the root
 * background as the user swipes. comein sends the user to the login screen or the user center,
 * depending on whether a user is stored.
 */
package org.calratia.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.calratia.R;
import org.calratia.adapter.GuidPagerAdapter;
import org.calratia.bean.BUser;
import org.calratia.utils.SharedHelper;

public class GuidActivity extends SuperActivity implements ViewPager.OnPageChangeListener {
    ViewPager viewpager;
    List<View> imagelist;
    ImageView page_point;
    RelativeLayout root;

    BUser user;
    SharedHelper helper;

    /**
     * Page images in pager order; the last one gets the enter button. draws_point holds one
     * indicator image per page and must stay the same length.
     */
    int[] draws = new int[]{R.drawable.qdr_yd_tm1, R.drawable.qdr_yd_tm2, R.drawable.qdr_yd_tm3,
            R.drawable.qdr_yd4};
    int[] draws_point = new int[]{R.drawable.page_mark1, R.drawable.page_mark2,
            R.drawable.page_mark3, R.drawable.page_mark4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guid);

        getActionBar().hide();

        helper = new SharedHelper(this);
        // The flag is null until the enter button has been pressed once, so it is null-checked
        // before the comparison.
        if (helper.getGuid("isover") != null && helper.getGuid("isover").equals("true")) {
            //如果已经看完引导页，就直接进入
            comein();
        } else {
            root = (RelativeLayout) findView(R.id.root);

            page_point = (ImageView) findView(R.id.page_point);
            viewpager = (ViewPager) findView(R.id.guid);
            imagelist = new ArrayList<View>();
            Resources res = getResources();

            // One params object is shared by every page image.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            InputStream nis = null;
            try {
                for (int i = 0; i < draws.length; i++) {
                    ImageView image = new ImageView(this);
                    image.setLayoutParams(params);
                    // openRawResource returns the encoded image bytes of the drawable, which
                    // createFromStream decodes; the stream is closed before the next page reuses
                    // nis.
                    nis = res.openRawResource(draws[i]);
                    image.setImageDrawable(Drawable.createFromStream(nis, ""));
                    nis.close();
                    if (i == draws.length - 1) {// 最后一页
                        // The last image is wrapped in a RelativeLayout so the button can overlay
                        // it; the pager receives the wrapper instead of the bare image.
                        RelativeLayout comein_lay = new RelativeLayout(this);
                        RelativeLayout.LayoutParams comein_laypa = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        comein_lay.setLayoutParams(comein_laypa);

                        Button btn = new Button(this);
                        nis = res.openRawResource(R.drawable.yd_btn);
                        btn.setBackgroundDrawable(Drawable
                                .createFromStream(nis, ""));
                        nis.close();
                        // LayoutParams sizes are in pixels: the button is 80 px tall, 100 px above
                        // the bottom, with 50 px side margins.
                        RelativeLayout.LayoutParams btn_laypa = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, 80);
                        btn_laypa.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        btn_laypa.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        btn_laypa.bottomMargin = 100;
                        btn_laypa.leftMargin = 50;
                        btn_laypa.rightMargin = 50;
                        btn.setLayoutParams(btn_laypa);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // finish inside comein does not stop this method, so the flag is
                                // still written after the next screen starts.
                                comein();
                                helper.putGuid("isover", "true");
                            }
                        });

                        comein_lay.addView(image);
                        comein_lay.addView(btn);
                        imagelist.add(comein_lay);
                    } else {
                        imagelist.add(image);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            GuidPagerAdapter guidadapter = new GuidPagerAdapter(imagelist);
            viewpager.setAdapter(guidadapter);
            // Page changes come back to onPageSelected on this activity.
            viewpager.setOnPageChangeListener(this);
        }
    }

    /**
     * Routes on the stored user: with none stored it opens LoginActivity, otherwise
     * UserCenterActivity, and it finishes this screen either way.
     */
    public void comein() {
        user = helper.getUser();
        if (user == null) {
            Intent intent = new Intent(GuidActivity.this,
                    LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(GuidActivity.this,
                    UserCenterActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * position indexes draws_point and picks a background colour. Both cover the four pages in
     * draws, and only pages 0 to 3 set a colour.
     */
    @Override
    public void onPageSelected(int position) {
        viewpager.setCurrentItem(position);
        InputStream nis = null;
        Resources res = getResources();
        // The indicator for a position is taken from draws_point, e.g. position 2 shows page_mark3
        // and sets guid_color_third.
        nis = res.openRawResource(draws_point[position]);
        page_point.setImageDrawable(Drawable.createFromStream(nis, position+""));
        try {
            nis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (position == 0) {
            root.setBackgroundColor(res.getColor(R.color.guid_color_first));
        } else if (position == 1) {
            root.setBackgroundColor(res.getColor(R.color.guid_color_second));
        } else if (position == 2) {
            root.setBackgroundColor(res.getColor(R.color.guid_color_third));
        } else if (position == 3) {
            root.setBackgroundColor(res.getColor(R.color.guid_color_fourth));
        }
    }

}
