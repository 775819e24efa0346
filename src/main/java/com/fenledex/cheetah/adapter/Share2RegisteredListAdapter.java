/*
 * Shows share registration figures as rows by date, each with a date, a register count, a recharge
 * count and an income taken from a Share2RegisteredEntity. onCreateViewHolder inflates
 * list_item_share2_registered, and the ViewHolder finds the four views once. onBindViewHolder
 * copies the entity at the position into those views unformatted.
 */
package com.fenledex.cheetah.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenledex.cheetah.entity.Share2RegisteredEntity;
import com.huiguo.faster.R;

import java.util.List;

public class Share2RegisteredListAdapter extends RecyclerView.Adapter {
    /**
     * A null list gives zero rows; this public field can be replaced, and the change shows only
     * after the adapter is notified.
     */
    public List<Share2RegisteredEntity> shareRegisteredEntityList;

    public Share2RegisteredListAdapter(List<Share2RegisteredEntity> shareRegisteredEntityList) {
        this.shareRegisteredEntityList = shareRegisteredEntityList;
    }

    @Override
    public int getItemCount() {
        if (null != shareRegisteredEntityList) {
            return shareRegisteredEntityList.size();
        }
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder share2RegisteredListAdapterViewHolder = (ViewHolder)holder;
        // Only the list is null-checked; the position is in range because the count comes from the
        // same list.
        if (null != shareRegisteredEntityList) {
            Share2RegisteredEntity share2RegisteredEntity = shareRegisteredEntityList.get(position);
            share2RegisteredListAdapterViewHolder.tvDate.setText(share2RegisteredEntity.date);
            share2RegisteredListAdapterViewHolder.tvRegisterNum.setText(share2RegisteredEntity.registerNum);
            // rechargeNum fills the view with id tv_share_recharge_amount, held in the field
            // tvRechargeAmount.
            share2RegisteredListAdapterViewHolder.tvRechargeAmount.setText(share2RegisteredEntity.rechargeNum);
            share2RegisteredListAdapterViewHolder.tvIncome.setText(share2RegisteredEntity.income);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Attach set to false keeps the parent's layout params and leaves attaching to
        // RecyclerView.
        @SuppressLint("InflateParams") View itemView = layoutInflater.inflate(R.layout.list_item_share2_registered, parent, false);
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDate;
        public TextView tvRegisterNum;
        public TextView tvRechargeAmount;
        public TextView tvIncome;

        public ViewHolder(View itemView) {
            super(itemView);

            // These IDs must exist in list_item_share2_registered; findViewById returns null for a
            // missing one, and binding then throws NullPointerException.
            this.tvDate = itemView.findViewById(R.id.tv_share_date);
            this.tvRegisterNum = itemView.findViewById(R.id.tv_share_register_num);
            this.tvRechargeAmount = itemView.findViewById(R.id.tv_share_recharge_amount);
            this.tvIncome = itemView.findViewById(R.id.tv_share_income);
        }
    }
}
