/*
 * Shows a top bar of seven inner tab fragments, listed in insertion order, and routes integer
 * interaction codes from its children. Codes 1 and 2 switch tabs on the outer MainFragment, codes
 * 3..8 select one of this fragment's own tabs, and codes 9..12 push a detail fragment that gets
 * the caller's bundle as its arguments. toSearch sends a keyword to the search of whichever inner
 * tab is showing, or opens a separate search page from tab 0. Both the tab mapping and the search
 * mapping depend on the order of items in setItems.
 */
package com.dalmedor.yxrcw.Fragments;

import android.os.Bundle;

import com.dalmedor.yxrcw.Fragments.details.ArticleDetailFragment;
import com.dalmedor.yxrcw.Fragments.details.ProfessionalFragment;
import com.dalmedor.yxrcw.Fragments.details.RecruitmentFragment;
import com.dalmedor.yxrcw.Fragments.details.TransferFragment;
import com.dalmedor.yxrcw.Fragments.indextab.DevicesFragment;
import com.dalmedor.yxrcw.Fragments.indextab.EducationFragment;
import com.dalmedor.yxrcw.Fragments.indextab.InnerIndexFragment;
import com.dalmedor.yxrcw.Fragments.indextab.NewsFragment;
import com.dalmedor.yxrcw.Fragments.indextab.SetAsideFragment;
import com.dalmedor.yxrcw.Fragments.indextab.ShopTransferFragment;
import com.dalmedor.yxrcw.Fragments.indextab.SoftwareFragment;
import com.dalmedor.yxrcw.base.top.BaseTopFragment;
import com.dalmedor.yxrcw.base.top.BaseTopItemFragment;
import com.dalmedor.yxrcw.base.top.ItemBuilder;
import com.dalmedor.yxrcw.utils.LoggerUtils;

import java.util.LinkedHashMap;

public class IndexTabFragment extends BaseTopFragment {


    /**
     * The detail codes continue after 8, so they never overlap the codes 1..8 that switch tabs.
     */
    public static final int EMPLOY_JOB_DETAIL = 9;
    public static final int APPLY_JOB_DETAIL = 10;
    public static final int SHOP_TRANSFER_DETAIL = 11;
    public static final int ARTICLE_DETAIL = 12;


    private static final String TAG = "IndexTabFragment";

    @Override
    public int setIndexFragment() {
        // Index 0 is the first item added in setItems.
        return 0;
    }

    @Override
    public String setTitle() {
        return null;
    }

    @Override
    public LinkedHashMap<String, BaseTopItemFragment> setItems(ItemBuilder builder) {
        // The order of these calls fixes the tab positions 0..6. toSearch's cases and the code-2
        // offset in onFragmentInteraction assume this order, so reordering the items means
        // updating both.
        builder.addItem("首页", new InnerIndexFragment());
        builder.addItem("门店转让", new ShopTransferFragment());
        builder.addItem("图文设备", new DevicesFragment());
        builder.addItem("快印新闻", new NewsFragment());
        builder.addItem("同城闲置", new SetAsideFragment());
        builder.addItem("图文软件", new SoftwareFragment());
        builder.addItem("教育培训", new EducationFragment());
        return builder.build();
    }

    @Override
    public void onFragmentInteraction(int code, Bundle data) {
        // The outer MainFragment is looked up from the hosting activity on every call, not cached.
        MainFragment mainFragment = getBaseActivity().findFragment(MainFragment.class);

        switch (code){
            case 1:
                // Code 1 is passed through unchanged as MainFragment's tab index.
                mainFragment.switchTab(code);
                break;
            case 2:
                // Code 2 is shifted by one, so it selects MainFragment tab 3.
                mainFragment.switchTab(code+1);

                break;
            // codes 3..8 map to the inner tabs 1..6
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // For example, code 5 gives switchTabIndex(3), the fourth item added
                // (NewsFragment). Position 0 can't be reached through these codes.
                switchTabIndex(code-2);
                break;

            // Each detail case builds a new fragment, hands it the incoming bundle unchanged and
            // pushes it on the activity. Codes not listed here do nothing.
            case EMPLOY_JOB_DETAIL:
                RecruitmentFragment recruitmentFragment = new RecruitmentFragment();
                recruitmentFragment.setArguments(data);
                getBaseActivity().start(recruitmentFragment);
                break;

            case APPLY_JOB_DETAIL:
                ProfessionalFragment professionalFragment = new ProfessionalFragment();
                professionalFragment.setArguments(data);
                getBaseActivity().start(professionalFragment);
                break;
            case SHOP_TRANSFER_DETAIL:
                 TransferFragment transferFragment = new TransferFragment();
                 transferFragment.setArguments(data);
                getBaseActivity().start(transferFragment);
                break;
            case ARTICLE_DETAIL:
                ArticleDetailFragment articleDetailFragment = new ArticleDetailFragment();
                articleDetailFragment.setArguments(data);
                getBaseActivity().start(articleDetailFragment);
                break;
        }
    }

    public void toSearch(String s) {
        // This is the position of the selected inner tab, which matches the order of the items in
        // setItems.
        int index = getmCurrentFragment();
        LoggerUtils.d(TAG,index);
        switch(index) {
            case 0:
                // Tab 0 has no search of its own, so a SearchFragment is pushed with the keyword
                // under "keyWords".
                Bundle bundle = new Bundle();
                bundle.putString("keyWords",s);
                SearchFragment fragment = new SearchFragment();
                fragment.setArguments(bundle);
                getBaseActivity().start(fragment);
                break;
            case 1:
                // Positions 1..6 look up the child that is already added, by its class, and search
                // in place. Any other position is ignored.
                findFragment(ShopTransferFragment.class).search(s);
                break;
            case 2:
                findFragment(DevicesFragment.class).search(s);
                break;
            case 3:
                findFragment(NewsFragment.class).search(s);
                break;
            case 4:
                findFragment(SetAsideFragment.class).search(s);
                break;
            case 5:
                findFragment(SoftwareFragment.class).search(s);
                break;
            case 6:
                findFragment(EducationFragment.class).search(s);

                break;
        }
    }
}
