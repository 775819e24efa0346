package com.fenledex.cheetah.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huiguo.faster.R;

/**
 * Looks up the account, register time and user names views once per holder.
 */
public class Share2ListAdapter$ViewHolder extends RecyclerView.ViewHolder {
    public TextView tvAccount;
    public TextView tvRegisterTime;
    public TextView tvUserNames;

    public Share2ListAdapter$ViewHolder(View itemView) {
        super(itemView);

        // These ids must exist in list_item_share2, or the field is null.
        this.tvAccount = itemView.findViewById(R.id.tv_account);
        this.tvRegisterTime = itemView.findViewById(R.id.tv_register_time);
        this.tvUserNames = itemView.findViewById(R.id.tv_usernames);
    }
}
