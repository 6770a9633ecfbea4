package com.galrenex.jiotune.setcallertune;

import android.support.v4.app.h;
import android.support.v4.app.m;
import android.support.v4.app.q;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class RingtonePagerAdapter extends q {
    CharSequence[] titles;
    private Map<Integer, String> registeredTitles = new HashMap<>();
    private m fragmentManager = null;

    public RingtonePagerAdapter(m mgr, CharSequence[] titles) {
        super(mgr);
        this.fragmentManager = mgr;
        this.titles = titles;
    }

    // item position: always treated as changed so pages are recreated
    @Override
    public int a(Object object) {
        return -2;
    }

    // creates the fragment for the given tab
    @Override
    public h a(int i) {
        SongListFragment fragment = null;
        fragment = new SongListFragment();
        fragment.setTabIndex(i);
        return fragment;
    }

    // instantiates the page and remembers the fragment's tag for its position
    @Override
    public Object a(ViewGroup container, int position) {
        h fragment = (h) super.a(container, position);

        // This check is false for null, so a null page is never recorded.
        if (fragment instanceof h) {
            String title = fragment.c();
            registeredTitles.put(position, title);
        }

        return fragment;
    }

    // page count
    @Override
    public int b() {
        // One page, so only titles[0] is read.
        return 1;
    }

    // page title
    @Override
    public CharSequence c(int position) {
        // position must be within titles, or the array access throws.
        return titles[position];
    }

    /**
     * Returns null when no page has been instantiated yet for this position.
     */
    public h getRegisteredFragment(int position) {
        h registeredFragment = null;
        String title = registeredTitles.get(position);
        if (title != null)
            registeredFragment = fragmentManager.a(title);

        return registeredFragment;
    }
}
