/*
 * Counts down MobileFindPasswordActivity's resend timer one step per run;
 * MobileFindPasswordGetCodeClickListener shares the time field and allows a new code request only
 * at zero or below.
 */
package com.fenledex.cheetah.ui;

import android.widget.Button;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.huiguo.faster.R;

public final class MobileFindPasswordCountdownRunnable implements Runnable {
    public final MobileFindPasswordActivity.CountdownTask task;

    public MobileFindPasswordCountdownRunnable(MobileFindPasswordActivity.CountdownTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        MobileFindPasswordActivity activity = task.activity;
        // Decrements before comparing: time 2 is shown as 1, and at 1 it reaches 0, restoring
        // btn_get_code and cancelling checkTimer; a run starting at 0 goes to -1 and takes the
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
