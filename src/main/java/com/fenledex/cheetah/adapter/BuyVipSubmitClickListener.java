package com.fenledex.cheetah.adapter;

import android.view.View;

import com.fenledex.cheetah.entity.BuyEntity;
import com.fenledex.cheetah.ui.BuyVipFragment;
import com.fenledex.cheetah.ui.BuyVipFragment$2;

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
        // The adapter's listener is owned by the fragment that submits the purchase
        BuyVipFragment fragment = ((BuyVipFragment$2) adapter.listener).this$0;
        // This is set before the task is created and run, so the fragment already holds the chosen
        // entity when the purchase is submitted.
        fragment.buyEntity = entity;
        // A new task object is made on every click instead of reusing the previous one.
        fragment.submitBuyTask = fragment.new SubmitBuyTask();
        fragment.submitBuyTask.execute(new Object[]{null});
    }
}
