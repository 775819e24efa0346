package com.fenledex.cheetah.ui;

import java.util.TimerTask;

/**
 * Get-code countdown timer task of BindMobileActivity: each tick runs BindMobileCountdownRunnable on
 * the UI thread, which lowers the activity's time and updates its button.
 */
public final class BindMobileActivity$CountdownTask extends TimerTask {
    public final BindMobileActivity activity;

    public BindMobileActivity$CountdownTask(BindMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new BindMobileCountdownRunnable(this));
    }
}
