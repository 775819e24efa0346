/*
 * Shows orders as rows, each with a bracketed order ID, a description, a time, a payment type, a
 * price with a yuan sign and a finished or unfinished status. RecyclerView inflates a row in
 * onCreateViewHolder, and the ViewHolder looks up its six text views once. onBindViewHolder copies
 * the entity at the position into those views. Rows get no click handling.
 */
package com.fenledex.cheetah.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ViewGroupUtilsApi14;

import com.fenledex.cheetah.entity.OrderDetailEntity;
import com.huiguo.faster.R;

import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter {
    public List<OrderDetailEntity> orderDetailEntityList;

    /**
     * Takes a raw List; an element that is not an OrderDetailEntity fails with ClassCastException
     * only when its row is bound.
     */
    public OrderListAdapter(List orderDetailEntityList) {
        this.orderDetailEntityList = orderDetailEntityList;
    }

    @Override
    public int getItemCount() {
        if (null != orderDetailEntityList) {
            return orderDetailEntityList.size();
        }
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder orderListAdapterViewHolder = (ViewHolder)holder;
        // Only the list is checked for null, not the position; the index stays valid because the
        // item count comes from the same list, as long as changes are notified.
        if (null != orderDetailEntityList) {
            OrderDetailEntity orderDetailEntity = orderDetailEntityList.get(position);
            // For example, orderID 42 shows as [42].
            orderListAdapterViewHolder.tvOrderID.setText("[" + orderDetailEntity.orderID + "]");
            orderListAdapterViewHolder.tvOrderDesc.setText(orderDetailEntity.orderDesc);
            orderListAdapterViewHolder.tvOrderTime.setText(orderDetailEntity.orderTime);
            orderListAdapterViewHolder.tvPayType.setText(orderDetailEntity.payType);
            // The price goes through ViewGroupUtilsApi14.doubleTrans before the yuan sign is put
            // in front.
            orderListAdapterViewHolder.tvPrice.setText("¥" + ViewGroupUtilsApi14.doubleTrans(orderDetailEntity.price));
            // Only status 1 counts as finished and gets the red text color. Every other value
            // shows as unfinished, in the layout's text color again when the row is reused.
            if (1 == orderDetailEntity.status) {
                orderListAdapterViewHolder.tvStatus.setText(R.string.finish_order_status);
                // Opaque red: alpha 255, red 225, green and blue 0.
                orderListAdapterViewHolder.tvStatus.setTextColor(Color.argb(255, 225, 0, 0));
            } else {
                orderListAdapterViewHolder.tvStatus.setText(R.string.unfinished_order_status);
                // The color is resolved through the row's own context, so it follows that
                // context's resources and theme.
                orderListAdapterViewHolder.tvStatus.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorText));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Attach set to false lets the row take the parent's layout params while RecyclerView
        // attaches it.
        @SuppressLint("InflateParams") View itemView = layoutInflater.inflate(R.layout.list_item_order, parent, false);
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvOrderID;
        public TextView tvOrderDesc;
        public TextView tvOrderTime;
        public TextView tvPayType;
        public TextView tvPrice;
        public TextView tvStatus;

        public ViewHolder(View itemView) {
            super(itemView);

            this.tvOrderID = itemView.findViewById(R.id.tv_order_id);
            this.tvOrderDesc = itemView.findViewById(R.id.tv_order_desc);
            this.tvOrderTime = itemView.findViewById(R.id.tv_order_time);
            this.tvPayType = itemView.findViewById(R.id.tv_pay_type);
            this.tvPrice = itemView.findViewById(R.id.tv_price);
            this.tvStatus = itemView.findViewById(R.id.tv_order_status);
        }
    }
}
