/*
 * A swipe-to-refresh starts a new GetMyShareTask of Share2IncomeListActivity and keeps it in
 * getMyShareTask, replacing the reference to any earlier task.
 */
package com.fenledex.cheetah.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class Share2IncomeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final Share2IncomeListActivity activity;

    public Share2IncomeRefreshListener(Share2IncomeListActivity share2IncomeListActivity) {
        this.activity = share2IncomeListActivity;
    }

    @Override
    public final void onRefresh() {
        (activity.getMyShareTask = activity.new GetMyShareTask()).execute(new Object[]{null});
    }
}
