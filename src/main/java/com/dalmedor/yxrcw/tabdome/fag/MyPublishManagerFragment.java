/*
 * Builds the seven tabbed pages of the user's own listings and records which one is selected.
 * MyPublishFragment reads that index to decide which page its editor button toggles, so the
 * addItem order fixes the index of each page.
 */
package com.dalmedor.yxrcw.tabdome.fag;

import android.os.Bundle;

import com.dalmedor.yxrcw.base.top.BaseTopFragment;
import com.dalmedor.yxrcw.base.top.BaseTopItemFragment;
import com.dalmedor.yxrcw.base.top.ItemBuilder;

import java.util.LinkedHashMap;

public class MyPublishManagerFragment extends BaseTopFragment {

    /**
     * Starts at 0 to agree with setIndexFragment, which opens the first page.
     */
    private int mCurrentFragment = 0;
    @Override
    public LinkedHashMap<String, BaseTopItemFragment> setItems(ItemBuilder builder) {
        // Insertion order gives the indices 0–6 that MyPublishFragment's switch relies on;
        // reordering here must be mirrored there.
        return builder.addItem("招聘", new MyRecruitmentFragment())
                .addItem("门店转让", new MyShopTransferFragment())
                .addItem("图文设备", new MyDeviceFragment())
                .addItem("快印新闻", new MyNewsFragment())
                .addItem("同城闲置", new MySetAsideFragment())
                .addItem("图文软件", new MySoftwareFragment())
                .addItem("教育培训", new MyEducationFragment())
                .build();
    }

    @Override
    public void onFragmentInteraction(int requestCode, Bundle bundle) {

    }

    @Override
    public String setTitle() {
        return null;
    }

    @Override
    public int setIndexFragment() {
        return 0;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Stored before the parent is updated, so the next editor press targets the newly shown
        // page.
        mCurrentFragment = position;
        // Found through the activity rather than the parent, and the editor button ends up shown
        // whichever page is selected.
        MyPublishFragment fragment = getBaseActivity().findFragment(MyPublishFragment.class);
        if(position==0){
            fragment.displayEditor();
        }else {
            fragment.displayEditor();
        }
    }

    @Override
    public int getmCurrentFragment() {
        return mCurrentFragment;
    }
}
