package com.fenledex.cheetah.ui;

import java.util.TimerTask;

/**
 * Get-code countdown timer task of MobileFindPasswordActivity: each tick runs MobileFindPasswordCountdownRunnable on
 * the UI thread, which lowers the activity's time and updates its button.
 */
public final class MobileFindPasswordActivity$CountdownTask extends TimerTask {
    public final MobileFindPasswordActivity activity;

    public MobileFindPasswordActivity$CountdownTask(MobileFindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new MobileFindPasswordCountdownRunnable(this));
    }
}
