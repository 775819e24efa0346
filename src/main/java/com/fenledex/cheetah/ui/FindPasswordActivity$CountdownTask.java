package com.fenledex.cheetah.ui;

import java.util.TimerTask;

/**
 * Get-code countdown timer task of FindPasswordActivity: each tick runs FindPasswordCountdownRunnable on
 * the UI thread, which lowers the activity's time and updates its button.
 */
public final class FindPasswordActivity$CountdownTask extends TimerTask {
    public final FindPasswordActivity activity;

    public FindPasswordActivity$CountdownTask(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new FindPasswordCountdownRunnable(this));
    }
}
