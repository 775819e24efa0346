/*
 * Dialog positive-button handler that opens BuyPanelActivity from the adapter's line list activity
 * with no extras and then dismisses the dialog; LineListItemClickListener attaches it to its
 * unavailable-line tip.
 */
package com.fenledex.cheetah.adapter;

import android.content.DialogInterface;
import android.content.Intent;

import com.fenledex.cheetah.ui.BuyPanelActivity;

public final class LineListToPayClickListener implements DialogInterface.OnClickListener {
    public final LineListAdapter adapter;

    public LineListToPayClickListener(LineListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(adapter.lineListActivity, BuyPanelActivity.class);
        adapter.lineListActivity.startActivity(intent);
        dialog.dismiss();
    }
}
