/*
 * Click handler that opens InvitationRewardActivity and then dismisses the dialog it was built
 * with.
 */
package com.fenledex.cheetah.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenledex.cheetah.ui.InvitationRewardActivity;

public final class InvitationRewardClickListener implements View.OnClickListener {

    private final Context context;
    private final Dialog dialog;

    public InvitationRewardClickListener(final Context pContext, final Dialog pDialog) {
        this.context = pContext;
        this.dialog = pDialog;
    }

    @Override
    public void onClick(View v) {
        // The intent carries no new-task flag, so the context is expected to be an Activity.
        Intent intent = new Intent(context, InvitationRewardActivity.class);
        context.startActivity(intent);
        dialog.dismiss();
    }
}
