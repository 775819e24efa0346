/*
 * Dismisses whatever dialog it is attached to, whichever button was pressed; the single stateless
 * INSTANCE is shared, as ShareSaveQrClickListener does.
 */
package com.fenledex.cheetah.ui;

import android.content.DialogInterface;

public final class ShareDismissClickListener implements DialogInterface.OnClickListener {
    public static final ShareDismissClickListener INSTANCE = new ShareDismissClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
