/*
 * Counts down RegisterActivity's resend timer by one per run; RegisterGetCodeClickListener reads
 * the same time field and requests a new code only once it is zero or less.
 */
package com.fenledex.cheetah.ui;

import android.widget.Button;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.huiguo.faster.R;

public final class RegisterCountdownRunnable implements Runnable {
    public final RegisterActivity.CountdownTask task;

    public RegisterCountdownRunnable(RegisterActivity.CountdownTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        RegisterActivity activity = task.activity;
        // The decrement happens first: time 2 shows 1, then 1 becomes 0, which resets the button
        // to btn_get_code and cancels checkTimer.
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
