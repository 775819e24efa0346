package com.fenledex.cheetah.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huiguo.faster.R;

/**
 * Looks up the four text views of the share income row once per holder.
 */
public class Share2IncomeListAdapter$ViewHolder extends RecyclerView.ViewHolder {
    public TextView tvDate;
    public TextView tvRegisterNum;
    public TextView tvRechargeAmount;
    public TextView tvIncome;

    public Share2IncomeListAdapter$ViewHolder(View itemView) {
        super(itemView);

        // These ids must exist in list_item_share2_income, or the field is null and binding it
        // throws.
        this.tvDate = itemView.findViewById(R.id.tv_share_date);
        this.tvRegisterNum = itemView.findViewById(R.id.tv_share_register_num);
        this.tvRechargeAmount = itemView.findViewById(R.id.tv_share_recharge_amount);
        this.tvIncome = itemView.findViewById(R.id.tv_share_income);
    }
}
