/*
 * A swipe-to-refresh runs a new GetMyShareTask of Share2ListActivity with a single null String
 * argument and stores it in getMyShareTask.
 */
package com.fenledex.cheetah.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class Share2RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final Share2ListActivity activity;

    public Share2RefreshListener(Share2ListActivity share2ListActivity) {
        this.activity = share2ListActivity;
    }

    @Override
    public final void onRefresh() {
        (activity.getMyShareTask = activity.new GetMyShareTask()).execute((String) null);
    }
}
