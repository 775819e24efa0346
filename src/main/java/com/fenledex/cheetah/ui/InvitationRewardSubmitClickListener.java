/*
 * Stores the typed invitation code in invitationCode and starts a new InvitationRewardTask held in
 * invitationRewardTask; the code is not checked for emptiness here.
 */
package com.fenledex.cheetah.ui;

import android.view.View;

public final class InvitationRewardSubmitClickListener implements View.OnClickListener {
    public final InvitationRewardActivity activity;

    public InvitationRewardSubmitClickListener(InvitationRewardActivity invitationRewardActivity) {
        this.activity = invitationRewardActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.invitationCode = activity.etInvitationCode.getText().toString();
        (activity.invitationRewardTask = activity.new InvitationRewardTask()).execute(new Object[]{null});
    }
}
