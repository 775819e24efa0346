/*
 * Handles a tap on one message row. The first tap on an unread message appends its id to the
 * stored read list, hides the row's unread dot and broadcasts a refresh. Every tap then opens the
 * detail screen with the message id. The application and the activity are both reached through the
 * adapter passed in.
 */
package com.fenledex.cheetah.adapter;

import android.content.Intent;
import android.view.View;

import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.entity.MessageEntity;
import com.fenledex.cheetah.ui.MessageDetailActivity;

/**
 * Marks the tapped message as read, then opens it in MessageDetailActivity.
 */
public final class MessageItemClickListener implements View.OnClickListener {
    public final MessageListAdapter messageListAdapter;
    public final MessageEntity messageEntity;
    public final MessageListAdapter.ViewHolder viewHolder;

    public MessageItemClickListener(MessageListAdapter messageListAdapter, MessageEntity messageEntity,
                                    MessageListAdapter.ViewHolder viewHolder) {
        this.messageListAdapter = messageListAdapter;
        this.messageEntity = messageEntity;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        MainApplication application = messageListAdapter.application;
        // Only unread ids are appended, so tapping the same message again adds nothing.
        if (!application.isReadMessage(messageEntity.id)) {
            // Read ids are kept as ",3,12", the form MainApplication.isReadMessage looks up.
            String readMessageIdSet = (String) application.sharedPreferencesHelper.getSharedPreference("read_message_id_set", "");
            // The whole stored string is read and written back; with nothing stored, the default
            // "" gives "," followed by the id.
            application.sharedPreferencesHelper.put("read_message_id_set", readMessageIdSet + "," + messageEntity.id);
            // INVISIBLE, not GONE, keeps the dot's space so the row does not shift.
            viewHolder.imgRedHot.setVisibility(View.INVISIBLE);
            // Lets the screens that show an unread dot check it again.
            Intent refresh = new Intent();
            refresh.setAction("com.flybird.alcedo.action.message.refresh");
            messageListAdapter.messageListActivity.sendBroadcast(refresh);
        }
        Intent intent = new Intent(messageListAdapter.messageListActivity, MessageDetailActivity.class);
        // The id goes in as an int extra under "messageID".
        intent.putExtra("messageID", messageEntity.id);
        messageListAdapter.messageListActivity.startActivity(intent);
    }
}
