package com.fenledex.cheetah.ui;

import java.util.TimerTask;

/**
 * Get-code countdown timer task of BindMailActivity: each tick runs BindMailCountdownRunnable on
 * the UI thread, which lowers the activity's time and updates its button.
 */
public final class BindMailActivity$CountdownTask extends TimerTask {
    public final BindMailActivity activity;

    public BindMailActivity$CountdownTask(BindMailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new BindMailCountdownRunnable(this));
    }
}
