package com.fenledex.cheetah.ui;

import java.util.TimerTask;

/**
 * Get-code countdown timer task of RegisterMobileBindActivity: each tick runs RegisterMobileBindCountdownRunnable on
 * the UI thread, which lowers the activity's time and updates its button.
 */
public final class RegisterMobileBindActivity$CountdownTask extends TimerTask {
    public final RegisterMobileBindActivity activity;

    public RegisterMobileBindActivity$CountdownTask(RegisterMobileBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new RegisterMobileBindCountdownRunnable(this));
    }
}
