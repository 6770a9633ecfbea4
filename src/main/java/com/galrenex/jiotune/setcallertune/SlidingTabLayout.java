/*
 * Builds a row of equal-width, clickable page titles from a ViewPager's adapter and keeps the
 * indicator in step with paging. setViewPager has to run after the pager has its adapter, because
 * it reads the page count and titles once. Clicking a title moves the pager. The pager's scroll
 * callbacks send position and offset to the TabIndicatorView, which draws the indicator.
 */
package com.galrenex.jiotune.setcallertune;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one title per page in a TabIndicatorView, which draws the indicator
 * under the selected tab.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator color for the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * The only child of this scroll view; the tab titles are added to it.
     */
    private final TabIndicatorView tabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the width, so its tabs can share it.
        setFillViewport(true);
        tabStrip = new TabIndicatorView(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setViewPager(final ViewPager viewPager) {
        // Clearing the strip first means another call rebuilds the titles instead of adding
        // duplicates.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Converts 16 dp to pixels, for example 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tabTitle = new TextView(getContext());
            tabTitle.setText(adapter.getPageTitle(i));
            tabTitle.setGravity(Gravity.CENTER);
            tabTitle.setPadding(padding, padding, padding, padding);
            tabTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the strip, for example half
            // each for two pages.
            tabStrip.addView(tabTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page on the left and positionOffset is how far it has scrolled
                // toward the next page, from 0 to 1; halfway between the first two tabs gives 0
                // and 0.5.
                tabStrip.setScrollPosition(position, positionOffset);
            }
        });
    }
}
