/*
 * Small stand-in for the TwinklingRefreshLayout library's listener (com.lcodecore.tkrefreshlayout),
 * written from this app's callers: they subclass it and override onRefresh / onLoadMore.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    /** Called when the user pulls down at the top, or when startRefresh() is called. */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /** Called when the user pulls up at the bottom while load-more is enabled. */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
