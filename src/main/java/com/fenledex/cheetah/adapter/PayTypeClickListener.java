/*
 * Makes the tapped pay type the only checked entry in the adapter's list, redraws every row, and
 * records the choice on the choose-pay activity so it knows which pay type to use.
 */
package com.fenledex.cheetah.adapter;

import android.view.View;

import com.fenledex.cheetah.entity.PayTypeEntity;

import java.util.Iterator;

public final class PayTypeClickListener implements View.OnClickListener {
    public final PayTypeListAdapter adapter;
    public final PayTypeEntity entity;

    public PayTypeClickListener(PayTypeListAdapter adapter, PayTypeEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public final void onClick(View v) {
        // Only the clicked pay type stays checked
        Iterator<PayTypeEntity> iterator = adapter.payTypeEntityList.iterator();
        while (iterator.hasNext()) {
            iterator.next().isChecked = false;
        }
        entity.isChecked = true;
        int itemCount = adapter.getItemCount();
        // Every row is refreshed because the row that was checked before is not tracked, so its
        // checkmark would not clear otherwise.
        adapter.notifyItemRangeChanged(0, itemCount);
        adapter.choosePayActivity.payTypeEntity = entity;
    }
}
