/*
 * Turns a flat list of BuyEntity into rows of one shared layout, and each row's typeForList
 * decides what it shows. The list is read by position on every count, type and bind call, so a
 * caller that changes or replaces buyEntityList must notify the adapter. A price row's button
 * hands this adapter and that row's plan to BuyVipSubmitClickListener.
 */
package com.fenledex.cheetah.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenledex.cheetah.entity.BuyEntity;
import com.huiguo.faster.R;

import java.util.List;

/**
 * VIP plans grouped under their titles. typeForList picks the row: 0 a group title, 1 a price row
 * whose buy button hands the plan to listener, 2 the trailing padding row.
 */
public class BuyVipAdapter extends RecyclerView.Adapter {

    public final Context context;
    public List<BuyEntity> buyEntityList;
    public final BuyItemListener listener;

    public interface BuyItemListener {
        void onBuy(BuyEntity buyEntity);
    }

    public BuyVipAdapter(Context context, List<BuyEntity> buyEntityList, BuyItemListener listener) {
        this.context = context;
        this.buyEntityList = buyEntityList;
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        LinearLayout layoutContent;
        TextView tvDesc;
        TextView tvPrice;
        Button btnBuy;
        View vPadding;

        private ViewHolder(View item) {
            super(item);
            tvTitle = item.findViewById(R.id.tv_title);
            layoutContent = item.findViewById(R.id.layout_content);
            tvDesc = item.findViewById(R.id.tv_desc);
            tvPrice = item.findViewById(R.id.tv_price);
            btnBuy = item.findViewById(R.id.btn_buy);
            vPadding = item.findViewById(R.id.v_padding);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows rather than failing.
        return (buyEntityList == null) ? 0 : buyEntityList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Whatever the view type, onCreateViewHolder inflates the same layout; only the
        // visibilities set on bind differ.
        return buyEntityList.get(position).typeForList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_buy_vip, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        BuyEntity item = buyEntityList.get(position);
        // Each row type shows only its own part of the shared row layout.
        viewHolder.tvTitle.setVisibility(item.typeForList == 0 ? View.VISIBLE : View.GONE);
        // All three visibilities are set on every bind because a recycled holder may have shown a
        // different row type before.
        viewHolder.layoutContent.setVisibility(item.typeForList == 1 ? View.VISIBLE : View.GONE);
        viewHolder.vPadding.setVisibility(item.typeForList == 2 ? View.VISIBLE : View.GONE);
        // A padding row (type 2) sets no text, and a type value other than 0, 1 or 2 shows none of
        // the three parts.
        if (item.typeForList == 0) {
            viewHolder.tvTitle.setText(item.titleForList);
        } else if (item.typeForList == 1) {
            viewHolder.tvDesc.setText(item.describe);
            // The price appears as sent, after a ¥ sign: "30" shows as ¥30.
            viewHolder.tvPrice.setText("¥" + item.price);
            // A new listener on each bind ties the recycled button to the plan now at this
            // position.
            viewHolder.btnBuy.setOnClickListener(new BuyVipSubmitClickListener(this, item));
        }
    }
}
