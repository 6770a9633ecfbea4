/*
 * Supplies the pages of a fragment pager. Each page is a new SongListFragment told its tab index.
 * instantiateItem remembers the fragment manager tag of the fragment at each position, so
 * getRegisteredFragment can later look up the live fragment through the same manager.
 */
package com.galrenex.jiotune.setcallertune;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class RingtonePagerAdapter extends FragmentPagerAdapter {
    CharSequence[] titles;
    private Map<Integer, String> registeredTags = new HashMap<>();
    private FragmentManager fragmentManager = null;

    public RingtonePagerAdapter(FragmentManager mgr, CharSequence[] titles) {
        super(mgr);
        this.fragmentManager = mgr;
        this.titles = titles;
    }

    // item position: always treated as changed so pages are recreated
    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged remove and instantiate each page
        // again, which also refreshes registeredTags.
        return POSITION_NONE;
    }

    // creates the fragment for the given tab
    @Override
    public Fragment getItem(int i) {
        SongListFragment fragment = new SongListFragment();
        fragment.setTabIndex(i);
        return fragment;
    }

    // instantiates the page and remembers the fragment's tag for its position
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        // Only the tag of a non-null result is recorded.
        if (fragment instanceof Fragment) {
            String tag = fragment.getTag();
            registeredTags.put(position, tag);
        }

        return fragment;
    }

    // page count
    @Override
    public int getCount() {
        // Only position 0 exists, so only titles[0] and tab index 0 are ever used.
        return 1;
    }

    // page title
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Returns null if the position was never instantiated or its tag no longer matches a fragment
     * in the manager.
     */
    public Fragment getRegisteredFragment(int position) {
        Fragment registeredFragment = null;
        String tag = registeredTags.get(position);
        if (tag != null)
            registeredFragment = fragmentManager.findFragmentByTag(tag);

        return registeredFragment;
    }
}
