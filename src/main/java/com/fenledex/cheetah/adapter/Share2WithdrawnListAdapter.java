/*
 * Shows withdrawals as rows, each with a date, an amount and a status label. onCreateViewHolder
 * inflates list_item_share2_withdrawn, and the ViewHolder finds the three views once.
 * onBindViewHolder fills those views from the Share2WithdrawnEntity at the position and turns the
 * status code into text.
 */
package com.fenledex.cheetah.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenledex.cheetah.entity.Share2WithdrawnEntity;
import com.huiguo.faster.R;

import java.util.List;

public class Share2WithdrawnListAdapter extends RecyclerView.Adapter {
    /**
     * A null list gives zero rows; replacing this public field shows only after the adapter is
     * notified.
     */
    public List<Share2WithdrawnEntity> shareWithdrawnEntityList;

    public Share2WithdrawnListAdapter(List<Share2WithdrawnEntity> shareWithdrawnEntityList) {
        this.shareWithdrawnEntityList = shareWithdrawnEntityList;
    }

    @Override
    public int getItemCount() {
        if (null != shareWithdrawnEntityList) {
            return shareWithdrawnEntityList.size();
        }
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder share2WithdrawnListAdapterViewHolder = (ViewHolder)holder;
        // Only the list is null-checked; the position is in range because the count comes from the
        // same list.
        if (null != shareWithdrawnEntityList) {
            Share2WithdrawnEntity share2WithdrawnEntity = shareWithdrawnEntityList.get(position);
            share2WithdrawnListAdapterViewHolder.tvDate.setText(share2WithdrawnEntity.date);
            share2WithdrawnListAdapterViewHolder.tvWithdrawnAmount.setText(share2WithdrawnEntity.withdrawnAmount);
            // Status is matched as a string: "0", "1" and "2" each get a fixed label, and any
            // other value is shown raw, so "5" shows as 5. A null status makes the string switch
            // throw NullPointerException.
            switch (share2WithdrawnEntity.status) {
                case "0":
                    share2WithdrawnListAdapterViewHolder.tvStatus.setText("未申请打款");
                    break;

                case "1":
                    share2WithdrawnListAdapterViewHolder.tvStatus.setText("申请打款中");
                    break;

                case "2":
                    share2WithdrawnListAdapterViewHolder.tvStatus.setText("已打款");
                    break;

                default:
                    share2WithdrawnListAdapterViewHolder.tvStatus.setText(share2WithdrawnEntity.status);
                    break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Attach set to false keeps the parent's layout params and leaves attaching to
        // RecyclerView.
        @SuppressLint("InflateParams") View itemView = layoutInflater.inflate(R.layout.list_item_share2_withdrawn, parent, false);
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDate;
        public TextView tvWithdrawnAmount;
        public TextView tvStatus;

        public ViewHolder(View itemView) {
            super(itemView);

            this.tvDate = itemView.findViewById(R.id.tv_share_date);
            this.tvWithdrawnAmount = itemView.findViewById(R.id.tv_share_withdraw_amount);
            this.tvStatus = itemView.findViewById(R.id.tv_share_withdraw_status);
        }
    }
}
