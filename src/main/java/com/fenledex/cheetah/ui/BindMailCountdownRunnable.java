/*
 * Counts down the mail-binding resend timer by one per run; the shared time field also gates
 * BindMailGetCodeClickListener, which requests a new code only once time is zero or less.
 */
package com.fenledex.cheetah.ui;

import android.widget.Button;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.huiguo.faster.R;

public final class BindMailCountdownRunnable implements Runnable {
    public final BindMailActivity.CountdownTask task;

    public BindMailCountdownRunnable(BindMailActivity.CountdownTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        BindMailActivity activity = task.activity;
        // The decrement happens before the test: time 2 becomes 1 and is shown, then 1 becomes 0,
        // which resets the button to btn_get_code and cancels checkTimer.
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
