/*
 * Shows a full-screen intro pager of four pages, each a GuidFragment given a layout id in its
 * arguments, with a row of dot indicators kept in step with the selected page. Each
 * addGuidFragement call adds one fragment and one dot, so the fragments and dotViews lists stay
 * the same length and share indexes. The page listener moves the focused drawable from the
 * previous dot to the new one and records the new index.
 */
package com.cynonor.view.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cynonor.view.R;
import com.cynonor.view.ui.base.BaseFragmentActivity;
import com.cynonor.view.ui.fragment.GuidFragment;

import java.util.ArrayList;
import java.util.List;

public class GuidActivity extends BaseFragmentActivity {

    private ViewPager guid_view_pager;
    private List<Fragment> fragments;
    private GuideAdapter adapter;
    private LinearLayout dotLayout;
    private List<View> dotViews;
    /**
     * Index of the focused dot. It starts at 0, so during setup only the first dot added gets the
     * focused drawable.
     */
    private int oldPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.guide);
        guid_view_pager = (ViewPager) findViewById(R.id.guid_view_pager);
        dotLayout = (LinearLayout) findViewById(R.id.dot_layout);
        fragments = new ArrayList<Fragment>();
        dotViews = new ArrayList<View>();
        addGuidFragement(R.layout.guide_1);
        addGuidFragement(R.layout.guide_2);
        addGuidFragement(R.layout.guide_3);
        addGuidFragement(R.layout.guide_4);

        adapter = new GuideAdapter(getSupportFragmentManager());
        guid_view_pager.setAdapter(adapter);
        guid_view_pager.setCurrentItem(0);

        guid_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Relies on dotViews having one entry for each pager position, which
                // addGuidFragement guarantees.
                dotViews.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
                dotViews.get(position).setBackgroundResource(R.drawable.dot_focused);
                oldPosition = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    public final void addDot() {
        int count = dotViews.size();
        View view = LayoutInflater.from(appContext).inflate(R.layout.dot_view, null);
        // LayoutParams sizes are raw pixels: each dot is 18 by 18 px with 15 px on each side, so
        // neighbouring dots sit 30 px apart.
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(18, 18);
        lp.leftMargin = 15;
        lp.rightMargin = 15;
        // count is the index the new dot will take; with oldPosition 0 during onCreate, only dot 0
        // gets dot_focused, and the others keep dot_view's own background.
        if (count == oldPosition) {
            view.setBackgroundResource(R.drawable.dot_focused);
        }
        dotViews.add(view);
        dotLayout.addView(view, lp);
    }

    public void addGuidFragement(int resource) {
        GuidFragment fragment = new GuidFragment();
        Bundle bd = new Bundle();
        bd.putInt("layout", resource);
        fragment.setArguments(bd);
        fragments.add(fragment);
        addDot();
    }

    /**
     * Serves the fragments list built in onCreate directly, so getCount is 4 here.
     */
    public class GuideAdapter extends FragmentPagerAdapter {

        public GuideAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
