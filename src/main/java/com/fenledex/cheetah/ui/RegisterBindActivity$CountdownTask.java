package com.fenledex.cheetah.ui;

import java.util.TimerTask;

/**
 * Get-code countdown timer task of RegisterBindActivity: each tick runs RegisterBindCountdownRunnable on
 * the UI thread, which lowers the activity's time and updates its button.
 */
public final class RegisterBindActivity$CountdownTask extends TimerTask {
    public final RegisterBindActivity activity;

    public RegisterBindActivity$CountdownTask(RegisterBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new RegisterBindCountdownRunnable(this));
    }
}
