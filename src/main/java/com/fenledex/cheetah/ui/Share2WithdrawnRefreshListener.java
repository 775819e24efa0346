/*
 * A swipe-to-refresh creates a GetMyShareTask of Share2WithdrawnListActivity, stores it in
 * getMyShareTask and executes it with one null argument, so each refresh starts its own task.
 */
package com.fenledex.cheetah.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class Share2WithdrawnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final Share2WithdrawnListActivity activity;

    public Share2WithdrawnRefreshListener(Share2WithdrawnListActivity share2WithdrawnListActivity) {
        this.activity = share2WithdrawnListActivity;
    }

    @Override
    public final void onRefresh() {
        (activity.getMyShareTask = activity.new GetMyShareTask()).execute(new Object[]{null});
    }
}
