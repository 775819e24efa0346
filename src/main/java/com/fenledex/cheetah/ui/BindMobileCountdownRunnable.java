/*
 * Counts down BindMobileActivity's resend timer by one per run; BindMobileGetCodeClickListener
 * reads the same time field and requests a new code only once it is zero or less.
 */
package com.fenledex.cheetah.ui;

import android.widget.Button;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.huiguo.faster.R;

public final class BindMobileCountdownRunnable implements Runnable {
    public final BindMobileActivity.CountdownTask task;

    public BindMobileCountdownRunnable(BindMobileActivity.CountdownTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        BindMobileActivity activity = task.activity;
        // Decrements first: with time at 2 it shows 1, and the next run takes it to 0, resetting
        // the button to btn_get_code and cancelling checkTimer.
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
