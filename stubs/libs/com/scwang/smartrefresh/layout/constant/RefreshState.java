/*
 * Part of the stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout, not served by
 * any registry): the states the layout passes to its header and footer.
 */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    PullUpToLoad,
    ReleaseToLoad,
    Loading
}
