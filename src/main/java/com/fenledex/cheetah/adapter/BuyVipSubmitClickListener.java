package com.fenledex.cheetah.adapter;

import android.view.View;

import com.fenledex.cheetah.entity.BuyEntity;

/**
 * Click handler for a buy button in the VIP list. It hands the chosen entity to the fragment and
 * starts a new submit task.
 */
public final class BuyVipSubmitClickListener implements View.OnClickListener {
    public final BuyVipAdapter adapter;
    public final BuyEntity entity;

    public BuyVipSubmitClickListener(BuyVipAdapter adapter, BuyEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public final void onClick(View v) {
        // The adapter's listener is owned by the fragment that submits the purchase; it also
        // checks the login first.
        adapter.listener.onBuy(entity);
    }
}
