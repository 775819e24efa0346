/*
 * Handles a tap on a row of the line list. A line the account cannot use opens a tip dialog with a
 * pay button and a dismiss button. A line at load 100 or above only shows a toast. Any other line
 * becomes the current line and the list activity finishes with RESULT_OK.
 */
package com.fenledex.cheetah.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.fenledex.cheetah.dialog.DialogOkCancel;
import com.fenledex.cheetah.entity.LineEntity;
import com.huiguo.faster.R;

public final class LineListItemClickListener implements View.OnClickListener {
    public final LineListAdapter adapter;
    public final LineEntity entity;

    public LineListItemClickListener(LineListAdapter adapter, LineEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public final void onClick(View v) {
        if (entity.canConnect == 0) {
            // The line is not available to this account: offer the payment page
            DialogOkCancel.Builder builder = new DialogOkCancel.Builder(v.getContext());
            builder.setTitle(R.string.sweet_tip);
            builder.content = entity.canNotConnectTip;
            builder.setPositiveButton(R.string.to_pay, new LineListToPayClickListener(adapter));
            builder.setNegativeButton(R.string.i_know, LineListDismissClickListener.INSTANCE);
            builder.create().show();
        } else if (entity.load >= 100) {
            // The line is at full load
            Toast.makeText(v.getContext(), v.getContext().getString(R.string.line_full), Toast.LENGTH_SHORT).show();
        } else {
            // The line is stored on the application before finish, so whoever receives RESULT_OK
            // can read the chosen line from there.
            adapter.application.currentLineEntity = entity;
            adapter.lineListActivity.setResult(Activity.RESULT_OK);
            adapter.lineListActivity.finish();
        }
    }
}
