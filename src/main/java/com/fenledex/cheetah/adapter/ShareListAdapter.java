/*
 * Shows users who came in through sharing, one row each with an account, a register time and user
 * names. onCreateViewHolder inflates list_item_share, and the ViewHolder finds the three text
 * views once. onBindViewHolder fills those views from the ShareUserEntity at the position.
 */
package com.fenledex.cheetah.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenledex.cheetah.entity.ShareUserEntity;
import com.huiguo.faster.R;

import java.util.List;

public class ShareListAdapter extends RecyclerView.Adapter {
    /**
     * A null list gives zero rows; replacing this public field shows only after the adapter is
     * notified.
     */
    public List<ShareUserEntity> shareUserEntityList;

    public ShareListAdapter(List<ShareUserEntity> shareUserEntityList) {
        this.shareUserEntityList = shareUserEntityList;
    }

    @Override
    public int getItemCount() {
        if (null != shareUserEntityList) {
            return shareUserEntityList.size();
        }
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder shareListAdapterViewHolder = (ViewHolder)holder;
        // Only the list is null-checked; the position is in range because the count comes from the
        // same list.
        if (null != shareUserEntityList) {
            ShareUserEntity shareUserEntity = shareUserEntityList.get(position);
            String account = shareUserEntity.mobile;
            // The mail is used only when mobile is null; an empty mobile string is still shown.
            // For example, a null mobile with a set mail shows the mail.
            if (null == account) {
                account = shareUserEntity.mail;
            }
            shareListAdapterViewHolder.tvAccount.setText(account);
            // registerTime and userNames are shown as stored, with no formatting.
            shareListAdapterViewHolder.tvRegisterTime.setText(shareUserEntity.registerTime);
            shareListAdapterViewHolder.tvUserNames.setText(shareUserEntity.userNames);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Attach set to false keeps the parent's layout params and leaves attaching to
        // RecyclerView.
        @SuppressLint("InflateParams") View itemView = layoutInflater.inflate(R.layout.list_item_share, parent, false);
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvAccount;
        public TextView tvRegisterTime;
        public TextView tvUserNames;

        public ViewHolder(View itemView) {
            super(itemView);

            this.tvAccount = itemView.findViewById(R.id.tv_account);
            this.tvRegisterTime = itemView.findViewById(R.id.tv_register_time);
            this.tvUserNames = itemView.findViewById(R.id.tv_usernames);
        }
    }
}
