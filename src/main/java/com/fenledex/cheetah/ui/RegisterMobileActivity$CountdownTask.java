package com.fenledex.cheetah.ui;

import java.util.TimerTask;

/**
 * Get-code countdown timer task of RegisterMobileActivity: each tick runs RegisterMobileCountdownRunnable on
 * the UI thread, which lowers the activity's time and updates its button.
 */
public final class RegisterMobileActivity$CountdownTask extends TimerTask {
    public final RegisterMobileActivity activity;

    public RegisterMobileActivity$CountdownTask(RegisterMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new RegisterMobileCountdownRunnable(this));
    }
}
