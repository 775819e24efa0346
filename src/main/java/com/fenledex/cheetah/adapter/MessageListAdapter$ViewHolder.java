package com.fenledex.cheetah.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huiguo.faster.R;

/**
 * Looks up the message row's views once per holder, so binding does not search the tree again.
 */
public class MessageListAdapter$ViewHolder extends RecyclerView.ViewHolder {
    public View itemView;
    public ImageView imgRedHot;
    public TextView tvTitle;
    public TextView tvPublishTime;
    public LinearLayout layLine;

    public MessageListAdapter$ViewHolder(View itemView) {
        super(itemView);

        this.itemView = itemView;
        // findViewById returns null if list_item_message has no view with this id.
        this.imgRedHot = this.itemView.findViewById(R.id.img_red_hot);
        this.tvTitle = this.itemView.findViewById(R.id.tv_title);
        this.tvPublishTime = this.itemView.findViewById(R.id.tv_publish_time);
        this.layLine = this.itemView.findViewById(R.id.layout_line);
    }
}
