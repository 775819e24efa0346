package com.fenledex.cheetah.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huiguo.faster.R;

/**
 * Looks up the date, amount and status views of a withdrawal row once per holder.
 */
public class Share2WithdrawnListAdapter$ViewHolder extends RecyclerView.ViewHolder {
    public TextView tvDate;
    public TextView tvWithdrawnAmount;
    public TextView tvStatus;

    public Share2WithdrawnListAdapter$ViewHolder(View itemView) {
        super(itemView);

        // These ids must exist in list_item_share2_withdrawn, or the field is null.
        this.tvDate = itemView.findViewById(R.id.tv_share_date);
        this.tvWithdrawnAmount = itemView.findViewById(R.id.tv_share_withdraw_amount);
        this.tvStatus = itemView.findViewById(R.id.tv_share_withdraw_status);
    }
}
