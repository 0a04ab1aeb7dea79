/*
 * Hosts the two comment-management tabs, Management1 first and Management2 second, and shows or
 * hides the editor of the activity's Management fragment as the user switches tabs.
 */
package com.dalmedor.yxrcw.tabdome.tab;

import android.os.Bundle;

import com.dalmedor.yxrcw.base.top.BaseTopFragment;
import com.dalmedor.yxrcw.base.top.BaseTopItemFragment;
import com.dalmedor.yxrcw.base.top.ItemBuilder;
import com.dalmedor.yxrcw.utils.LoggerUtils;

import java.util.LinkedHashMap;

public class Management_data extends BaseTopFragment {
    private static final String TAG = "Management_data";
    @Override
    public LinkedHashMap<String, BaseTopItemFragment> setItems(ItemBuilder builder) {
        // LinkedHashMap keeps insertion order, so this order sets the tab positions used in
        // onPageSelected.
        return builder.addItem("我评论的", new Management1())
                .addItem("评论我的", new Management2()).build();
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Page 0 hides the editor and page 1 shows it, so bulk editing is offered only on the
        // Management2 tab.
        Management management=getBaseActivity().findFragment(Management.class);
        if (position == 0){
            management.hideEditor();}
        else if (position == 1){
            management.displayEditor();}
        LoggerUtils.d(TAG,management);
    }

    @Override
    public int setIndexFragment() {
        // The pager opens on position 0, the Management1 tab.
        return 0;
    }

    @Override
    public void onFragmentInteraction(int type, Bundle bundle) {

    }


    @Override
    public String setTitle() {
        return null;
    }
}
