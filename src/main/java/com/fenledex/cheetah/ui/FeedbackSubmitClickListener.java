/*
 * Copies the feedback text into the activity's feedback string and starts a new FeedbackTask,
 * stored in feedbackTask; an empty field is passed on unchecked.
 */
package com.fenledex.cheetah.ui;

import android.view.View;

public final class FeedbackSubmitClickListener implements View.OnClickListener {
    public final FeedbackActivity activity;

    public FeedbackSubmitClickListener(FeedbackActivity feedbackActivity) {
        this.activity = feedbackActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.feedback = activity.etFeedback.getText().toString();
        (activity.feedbackTask = activity.new FeedbackTask()).execute(new Object[]{null});
    }
}
