package com.fenledex.cheetah.ui;

import java.util.TimerTask;

/**
 * Get-code countdown timer task of RegisterActivity: each tick runs RegisterCountdownRunnable on
 * the UI thread, which lowers the activity's time and updates its button.
 */
public final class RegisterActivity$CountdownTask extends TimerTask {
    public final RegisterActivity activity;

    public RegisterActivity$CountdownTask(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new RegisterCountdownRunnable(this));
    }
}
