/*
 * Dialog button handler that only dismisses the dialog it belongs to; one shared stateless
 * instance serves every dialog.
 */
package com.fenledex.cheetah.adapter;

import android.content.DialogInterface;

public final class LineListDismissClickListener implements DialogInterface.OnClickListener {
    public static final LineListDismissClickListener INSTANCE = new LineListDismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
