/*
 * Ticks down FindPasswordActivity's resend timer by one per run; FindPasswordGetCodeClickListener
 * reads the same time field and requests a new code only once it is zero or less.
 */
package com.fenledex.cheetah.ui;

import android.widget.Button;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.huiguo.faster.R;

public final class FindPasswordCountdownRunnable implements Runnable {
    public final FindPasswordActivity.CountdownTask task;

    public FindPasswordCountdownRunnable(FindPasswordActivity.CountdownTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        FindPasswordActivity activity = task.activity;
        // The decrement comes before the test: time 3 shows 2, then 1, and the run at 1 drops it
        // to 0, resetting the button text and cancelling checkTimer.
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
