/*
 * Stand-in for com.scwang.smartrefresh.layout.api.RefreshLayout (SmartRefreshLayout 1.1.x, not
 * served by any registry): the members the app calls through this type.
 */
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.ColorRes;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    /** Colors for header and footer: [0] background, [1] text. */
    RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorId);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Ends the refresh now; the header shows the outcome for `delayed` ms, then closes. */
    RefreshLayout finishRefresh(int delayed, boolean success);

    /**
     * Ends the load-more now; the footer shows the outcome for `delayed` ms, then closes. With
     * noMoreData, load-more is not triggered again until the next finishRefresh.
     */
    RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData);
}
