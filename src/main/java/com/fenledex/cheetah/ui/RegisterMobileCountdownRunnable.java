/*
 * Counts down RegisterMobileActivity's resend timer by one per run;
 * RegisterMobileGetCodeClickListener shares the time field and allows a new code request only at
 * zero or below.
 */
package com.fenledex.cheetah.ui;

import android.widget.Button;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.huiguo.faster.R;

public final class RegisterMobileCountdownRunnable implements Runnable {
    public final RegisterMobileActivity.CountdownTask task;

    public RegisterMobileCountdownRunnable(RegisterMobileActivity.CountdownTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        RegisterMobileActivity activity = task.activity;
        // Pre-decrement: time 2 becomes 1 and is displayed, then 1 becomes 0, restoring
        // btn_get_code and cancelling checkTimer; a run starting at 0 reaches -1 and takes the
        // same branch.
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
