package com.fenledex.cheetah.ui;

import android.view.View;

/**
 * Requests a code for the typed mail. Only the mail is captured here; the code field is read on
 * submit.
 */
public final class BindMailGetCodeClickListener implements View.OnClickListener {
    public final BindMailActivity activity;

    public BindMailGetCodeClickListener(BindMailActivity bindMailActivity) {
        this.activity = bindMailActivity;
    }

    @Override
    public final void onClick(View view) {
        // A new code may only be requested once the countdown has run out
        if (activity.time <= 0) {
            activity.mail = activity.etMail.getText().toString();
            (activity.getCodeTask = activity.new GetCodeTask()).execute(new Object[]{null});
        }
    }
}
