/*
 * Hosts a tab strip over a ViewPager whose pages are supplied by subclasses. In onCreate the
 * abstract hooks supply the title, the starting tab and an ordered tag-to-page map; the map is
 * flattened into parallel title and page lists, and each page gets this fragment as its
 * interaction listener. onBindView then hands those lists to a TabFragmentAdapter, links the tab
 * strip to the pager, selects the starting tab and forwards later page changes to onPageSelected,
 * which subclasses can override.
 */
package com.dalmedor.yxrcw.base.top;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.OnFragmentInteractionListener;
import com.dalmedor.yxrcw.base.YXFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 顶部切换Fragment基类
 */

public abstract class BaseTopFragment extends YXFragment
        implements OnFragmentInteractionListener {


    /**
     * TITLES and ITEM_DELEGATES are filled in the map's insertion order, so one index names both a
     * tab and its page.
     */
    private final List<String> TITLES = new ArrayList<>();
    private final List<BaseTopItemFragment> ITEM_DELEGATES = new ArrayList<>();
    private final LinkedHashMap<String, BaseTopItemFragment> ITEMS = new LinkedHashMap<>();

    private TabFragmentAdapter mTabAdapter;


    private SlidingTabLayout mTopBar;
    private ViewPager mViewPager;

    private AppCompatTextView mTvTitle;
    private AppCompatImageView mIvBack;

    private String mTitle;
    /**
     * Both indexes follow the selected page; only setmCurrentFragment changes one without the
     * other.
     */
    private int mCurrentFragment = 0;

    private int mIndexFragment = 0;

    public abstract String setTitle();


    public abstract int setIndexFragment();

    public abstract LinkedHashMap<String, BaseTopItemFragment> setItems(ItemBuilder builder);


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIndexFragment = setIndexFragment();
        mCurrentFragment = mIndexFragment;
        mTitle = setTitle();

        LinkedHashMap<String, BaseTopItemFragment> items = setItems(ItemBuilder.builder());

        // putAll throws NullPointerException if setItems returns null. Copying into a
        // LinkedHashMap keeps the subclass's order for the tabs.
        ITEMS.putAll(items);

        for (Map.Entry<String, BaseTopItemFragment> item : ITEMS.entrySet()) {
            String title = item.getKey();
            BaseTopItemFragment baseTopItemFragment = item.getValue();
            baseTopItemFragment.setOnFragmentInteractionListener(this);

            TITLES.add(title);
            ITEM_DELEGATES.add(baseTopItemFragment);

        }
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_base_top;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {

        setSwipeBackEnable(false);

        mTopBar = rootView.findViewById(R.id.top_bar);
        mViewPager = rootView.findViewById(R.id.view_pager);

        // With fewer than four tabs, the tabs share the strip's width equally.
        if (TITLES.size() < 4) {
            mTopBar.setTabSpaceEqual(true);
        }

        mTabAdapter = new TabFragmentAdapter(getFragmentManager(), TITLES, ITEM_DELEGATES);
        mViewPager.setAdapter(mTabAdapter);
        // The limit equals the page count, so every page stays retained when scrolled off screen.
        mViewPager.setOffscreenPageLimit(ITEM_DELEGATES.size());
        mTopBar.setViewPager(mViewPager);

        mTopBar.setCurrentTab(mIndexFragment);
        // The page-change listener is added only after this, so the hook for the starting tab is
        // called here by hand.
        onPageSelected(mIndexFragment);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mIndexFragment = position;
                mCurrentFragment = position;
                // Qualified so that it reaches the outer method; an unqualified call here would
                // recurse into the listener's own onPageSelected.
                BaseTopFragment.this.onPageSelected(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



    }

    /**
     * 切换TableLayout
     *
     * @param index 切换对象
     */
    public void switchTabIndex(int index) {
        // Updates both indexes directly instead of relying on the pager's listener.
        mTopBar.setCurrentTab(index);
        mIndexFragment = index;
        mCurrentFragment = index;
    }

    /**
     * 当前显示的Fragment
     *
     * @return
     */
    public int getmCurrentFragment() {
        return mCurrentFragment;
    }

    public void setmCurrentFragment(int mCurrentFragment) {
        this.mCurrentFragment = mCurrentFragment;
    }


    /**
     * Empty hook, called with the selected index once for the starting tab in onBindView and again
     * on each later page change.
     */
    public void onPageSelected(int index) {
    }
}
