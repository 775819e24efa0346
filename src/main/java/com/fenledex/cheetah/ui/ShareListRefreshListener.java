/*
 * A swipe-to-refresh starts a new GetMyShareTask of ShareListActivity with a null String argument
 * and keeps it in getMyShareTask over any earlier task.
 */
package com.fenledex.cheetah.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class ShareListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final ShareListActivity activity;

    public ShareListRefreshListener(ShareListActivity shareListActivity) {
        this.activity = shareListActivity;
    }

    @Override
    public final void onRefresh() {
        (activity.getMyShareTask = activity.new GetMyShareTask()).execute((String) null);
    }
}
