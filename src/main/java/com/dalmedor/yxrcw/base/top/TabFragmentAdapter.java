/*
 * Serves a fixed list of fragments to a ViewPager: page i is items.get(i) with title
 * titles.get(i). Both lists are kept by reference, not copied.
 */
package com.dalmedor.yxrcw.base.top;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter for BaseTopFragment: page i is items[i], titled titles[i].
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {

    private final List<String> mTitles;
    private final List<BaseTopItemFragment> mItems;

    public TabFragmentAdapter(FragmentManager fm, List<String> titles, List<BaseTopItemFragment> items) {
        super(fm);
        mTitles = titles;
        mItems = items;
    }

    @Override
    public Fragment getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from items alone, so titles needs at least as many entries or
        // getPageTitle throws IndexOutOfBoundsException.
        return mItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
