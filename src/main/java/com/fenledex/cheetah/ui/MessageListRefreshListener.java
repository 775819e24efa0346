/*
 * A swipe-to-refresh reloads by creating and running a new GetMessageListTask, kept in
 * getMessageListTask in place of any earlier task.
 */
package com.fenledex.cheetah.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class MessageListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final MessageListActivity activity;

    public MessageListRefreshListener(MessageListActivity messageListActivity) {
        this.activity = messageListActivity;
    }

    @Override
    public final void onRefresh() {
        (activity.getMessageListTask = activity.new GetMessageListTask()).execute(new Object[]{null});
    }
}
