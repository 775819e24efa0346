/*
 * Shows messages as rows, each with a title, a publish time formatted as a local date string, a
 * red marker while the message is unread and a separator line under every row but the last.
 * RecyclerView calls onCreateViewHolder to inflate a row, and the ViewHolder looks up its views
 * once. onBindViewHolder fills those views from the entity at the position and sets a
 * MessageItemClickListener on the row. Read state comes from the MainApplication taken in the
 * constructor, so each rebind shows its current answer.
 */
package com.fenledex.cheetah.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.entity.MessageEntity;
import com.fenledex.cheetah.ui.MessageListActivity;
import com.huiguo.faster.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageListAdapter extends RecyclerView.Adapter {
    /**
     * Public and not final, so it can be replaced; a null list gives zero rows, and RecyclerView
     * shows a change only after the adapter is notified.
     */
    public List<MessageEntity>           messageEntityList;
    public final MessageListActivity     messageListActivity;
    /**
     * One pattern in the device locale is shared by every bind; the output uses the default time
     * zone.
     */
    public final SimpleDateFormat        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public final MainApplication application;

    public MessageListAdapter(MessageListActivity messageListActivity, List<MessageEntity> messageEntityList) {
        this.messageListActivity = messageListActivity;
        this.messageEntityList = messageEntityList;
        // The activity's application must be a MainApplication, or the cast throws
        // ClassCastException during construction.
        this.application = (MainApplication) this.messageListActivity.getApplication();
    }

    @Override
    public int getItemCount() {
        if (null != messageEntityList) {
            return messageEntityList.size();
        }
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder messageListAdapterViewHolder = (ViewHolder)holder;
        // The position guard leaves the row's old contents in place instead of throwing when the
        // position is past the end of the list.
        if ((null != messageEntityList) && (messageEntityList.size() > position)) {
            MessageEntity messageEntity = messageEntityList.get(position);
            messageListAdapterViewHolder.tvTitle.setText(messageEntity.title);
            // publishTime is treated as seconds and scaled to the milliseconds Date expects; for
            // example 90 becomes 90000 ms, 1 min 30 s after the epoch, and the long literal makes
            // the product a long.
            Date date = new Date(messageEntity.publishTime * 1000L);
            messageListAdapterViewHolder.tvPublishTime.setText(simpleDateFormat.format(date));
            // Both branches run because holders are reused; INVISIBLE keeps the marker's space, so
            // titles stay aligned.
            if (application.isReadMessage(messageEntity.id)) {
                messageListAdapterViewHolder.imgRedHot.setVisibility(View.INVISIBLE);
            } else {
                messageListAdapterViewHolder.imgRedHot.setVisibility(View.VISIBLE);
            }
            // The separator line is hidden only under the last item
            if ((position + 1) == messageEntityList.size()) {
                messageListAdapterViewHolder.layLine.setVisibility(View.INVISIBLE);
            } else {
                messageListAdapterViewHolder.layLine.setVisibility(View.VISIBLE);
            }
            // A new listener on each bind captures this row's entity and holder, so a recycled row
            // never acts on the message it showed before.
            messageListAdapterViewHolder.itemView.setOnClickListener(new MessageItemClickListener(this, messageEntity, messageListAdapterViewHolder));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Passing the parent with attach set to false gives the row the RecyclerView's layout
        // params and leaves attaching it to RecyclerView.
        @SuppressLint("InflateParams") View itemView = layoutInflater.inflate(R.layout.list_item_message, parent, false);
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView imgRedHot;
        public TextView tvTitle;
        public TextView tvPublishTime;
        public LinearLayout layLine;

        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            this.imgRedHot = this.itemView.findViewById(R.id.img_red_hot);
            this.tvTitle = this.itemView.findViewById(R.id.tv_title);
            this.tvPublishTime = this.itemView.findViewById(R.id.tv_publish_time);
            this.layLine = this.itemView.findViewById(R.id.layout_line);
        }
    }
}
