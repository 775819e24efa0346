/*
 * Ticks down RegisterMobileBindActivity's resend timer one step per run;
 * RegisterMobileBindGetCodeClickListener reads the same time field and only requests a code once
 * it is zero or less.
 */
package com.fenledex.cheetah.ui;

import android.widget.Button;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.huiguo.faster.R;

public final class RegisterMobileBindCountdownRunnable implements Runnable {
    public final RegisterMobileBindActivity.CountdownTask task;

    public RegisterMobileBindCountdownRunnable(RegisterMobileBindActivity.CountdownTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        RegisterMobileBindActivity activity = task.activity;
        // Decrements before testing: time 2 is shown as 1, and the run at 1 reaches 0, resetting
        // the button to btn_get_code and cancelling checkTimer; time already 0 becomes -1 and
        // resets again.
        if (--activity.time > 0) {
            Button btnGetCode = activity.btnGetCode;
            StringBuilder builder = new StringBuilder();
            // Shows the remaining seconds on the button
            GeneratedOutlineSupport.outline27(task.activity.time, builder, "S", btnGetCode);
        } else {
            activity.btnGetCode.setText(R.string.btn_get_code);
            task.activity.checkTimer.cancel();
        }
    }
}
