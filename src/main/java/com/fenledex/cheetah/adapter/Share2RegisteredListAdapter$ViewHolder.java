package com.fenledex.cheetah.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huiguo.faster.R;

/**
 * Uses the same view ids as the share income holder, so list_item_share2_registered must define
 * all four.
 */
public class Share2RegisteredListAdapter$ViewHolder extends RecyclerView.ViewHolder {
    public TextView tvDate;
    public TextView tvRegisterNum;
    public TextView tvRechargeAmount;
    public TextView tvIncome;

    public Share2RegisteredListAdapter$ViewHolder(View itemView) {
        super(itemView);

        // findViewById returns null for an id missing from the inflated layout.
        this.tvDate = itemView.findViewById(R.id.tv_share_date);
        this.tvRegisterNum = itemView.findViewById(R.id.tv_share_register_num);
        this.tvRechargeAmount = itemView.findViewById(R.id.tv_share_recharge_amount);
        this.tvIncome = itemView.findViewById(R.id.tv_share_income);
    }
}
