/*
 * Counts down RegisterBindActivity's resend timer by one per run; RegisterBindGetCodeClickListener
 * uses the same time field and requests a code only once it is zero or less.
 */
package com.fenledex.cheetah.ui;

import android.widget.Button;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.huiguo.faster.R;

public final class RegisterBindCountdownRunnable implements Runnable {
    public final RegisterBindActivity.CountdownTask task;

    public RegisterBindCountdownRunnable(RegisterBindActivity.CountdownTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        RegisterBindActivity activity = task.activity;
        // Pre-decrement: time 2 becomes 1 and is displayed; time 1 becomes 0, so the button goes
        // back to btn_get_code and checkTimer is cancelled.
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
