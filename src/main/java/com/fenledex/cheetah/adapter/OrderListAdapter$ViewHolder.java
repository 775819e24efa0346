package com.fenledex.cheetah.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huiguo.faster.R;

/**
 * Looks up the order row's six text views once per holder.
 */
public class OrderListAdapter$ViewHolder extends RecyclerView.ViewHolder {
    public TextView tvOrderID;
    public TextView tvOrderDesc;
    public TextView tvOrderTime;
    public TextView tvPayType;
    public TextView tvPrice;
    public TextView tvStatus;

    public OrderListAdapter$ViewHolder(View itemView) {
        super(itemView);

        // Each id must exist in list_item_order, or the field is null and binding it throws.
        this.tvOrderID = itemView.findViewById(R.id.tv_order_id);
        this.tvOrderDesc = itemView.findViewById(R.id.tv_order_desc);
        this.tvOrderTime = itemView.findViewById(R.id.tv_order_time);
        this.tvPayType = itemView.findViewById(R.id.tv_pay_type);
        this.tvPrice = itemView.findViewById(R.id.tv_price);
        this.tvStatus = itemView.findViewById(R.id.tv_order_status);
    }
}
