/*
 * Each swipe-to-refresh creates and runs a new GetBuyTask from the fragment and stores it in
 * getBuyTask, overwriting any earlier task reference.
 */
package com.fenledex.cheetah.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class BuyVipRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final BuyVipFragment fragment;

    public BuyVipRefreshListener(BuyVipFragment buyVipFragment) {
        this.fragment = buyVipFragment;
    }

    @Override
    public final void onRefresh() {
        (fragment.getBuyTask = fragment.new GetBuyTask()).execute(new Object[]{null});
    }
}
