/*
 * A swipe-to-refresh creates a GetMyShareTask of Share2RegisteredListActivity, stores it in
 * getMyShareTask and executes it with one null argument, so each refresh starts a separate task.
 */
package com.fenledex.cheetah.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class Share2RegisteredRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final Share2RegisteredListActivity activity;

    public Share2RegisteredRefreshListener(Share2RegisteredListActivity share2RegisteredListActivity) {
        this.activity = share2RegisteredListActivity;
    }

    @Override
    public final void onRefresh() {
        (activity.getMyShareTask = activity.new GetMyShareTask()).execute(new Object[]{null});
    }
}
