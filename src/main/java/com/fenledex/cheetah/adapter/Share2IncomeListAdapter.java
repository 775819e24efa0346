/*
 * Shows share income as rows by date, each with a date, a register count, a recharge amount and an
 * income. The values come from a Share2IncomeEntity and are copied to their text views
 * unformatted. onCreateViewHolder inflates list_item_share2_income, the ViewHolder finds the four
 * views once, and onBindViewHolder fills them for the position. Rows have no click handling.
 */
package com.fenledex.cheetah.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenledex.cheetah.entity.Share2IncomeEntity;
import com.huiguo.faster.R;

import java.util.List;

public class Share2IncomeListAdapter extends RecyclerView.Adapter {
    /**
     * A null list gives zero rows; the field is public and not final, so a replaced list shows
     * only after the adapter is notified.
     */
    public List<Share2IncomeEntity> shareIncomeEntityList;

    public Share2IncomeListAdapter(List<Share2IncomeEntity> shareIncomeEntityList) {
        this.shareIncomeEntityList = shareIncomeEntityList;
    }

    @Override
    public int getItemCount() {
        if (null != shareIncomeEntityList) {
            return shareIncomeEntityList.size();
        }
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder share2IncomeListAdapterViewHolder = (ViewHolder)holder;
        // Only the list is null-checked; the position stays in range because the item count comes
        // from the same list.
        if (null != shareIncomeEntityList) {
            Share2IncomeEntity share2IncomeEntity = shareIncomeEntityList.get(position);
            // Each field goes to setText as stored, so any formatting of amounts has to happen
            // before the value reaches the entity.
            share2IncomeListAdapterViewHolder.tvDate.setText(share2IncomeEntity.date);
            share2IncomeListAdapterViewHolder.tvRegisterNum.setText(share2IncomeEntity.registerNum);
            share2IncomeListAdapterViewHolder.tvRechargeAmount.setText(share2IncomeEntity.rechargeAmount);
            share2IncomeListAdapterViewHolder.tvIncome.setText(share2IncomeEntity.income);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Attach set to false keeps the parent's layout params and leaves attaching to
        // RecyclerView.
        @SuppressLint("InflateParams") View itemView = layoutInflater.inflate(R.layout.list_item_share2_income, parent, false);
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDate;
        public TextView tvRegisterNum;
        public TextView tvRechargeAmount;
        public TextView tvIncome;

        public ViewHolder(View itemView) {
            super(itemView);

            this.tvDate = itemView.findViewById(R.id.tv_share_date);
            this.tvRegisterNum = itemView.findViewById(R.id.tv_share_register_num);
            this.tvRechargeAmount = itemView.findViewById(R.id.tv_share_recharge_amount);
            this.tvIncome = itemView.findViewById(R.id.tv_share_income);
        }
    }
}
