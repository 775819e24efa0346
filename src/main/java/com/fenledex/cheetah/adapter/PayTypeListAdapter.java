/*
 * RecyclerView inflates list_item_pay_type in onCreateViewHolder, and the ViewHolder finds the
 * four views once. onBindViewHolder fills those views from the entity at the position. Whether a
 * row shows the tick depends only on that entity's isChecked flag, so moving the choice means
 * changing the flags and rebinding.
 */
package com.fenledex.cheetah.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenledex.cheetah.entity.PayTypeEntity;
import com.fenledex.cheetah.ui.ChoosePayActivity;
import com.huiguo.faster.R;

import java.util.List;

/**
 * Lists payment methods with an icon, a name, a description and a tick on the checked one. Taps go
 * to PayTypeClickListener.
 */
public class PayTypeListAdapter extends RecyclerView.Adapter {
    /**
     * The reference is final, but the elements and their isChecked flags can still change; a null
     * list gives zero rows.
     */
    public final List<PayTypeEntity>       payTypeEntityList;
    /**
     * Public, so it can be reached through the adapter handed to each PayTypeClickListener.
     */
    public final ChoosePayActivity        choosePayActivity;

    public PayTypeListAdapter(ChoosePayActivity choosePayActivity, List<PayTypeEntity> payTypeEntityList) {
        this.choosePayActivity = choosePayActivity;
        this.payTypeEntityList = payTypeEntityList;
    }

    @Override
    public int getItemCount() {
        if (null != payTypeEntityList) {
            return payTypeEntityList.size();
        }
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder payTypeListAdapterViewHolder = (ViewHolder)holder;
        // The size guard leaves a row as it was when the position is past the end, instead of
        // throwing.
        if ((null != payTypeEntityList) && (payTypeEntityList.size() > position)) {
            PayTypeEntity payTypeEntity = payTypeEntityList.get(position);
            payTypeListAdapterViewHolder.tvName.setText(payTypeEntity.payName);
            payTypeListAdapterViewHolder.tvDesc.setText(payTypeEntity.payDesc);
            // Starts as pay_ali, so an imageID outside 1 to 4 still gets an icon; for example 3
            // picks pay_paypal, while 0 or 9 keeps pay_ali.
            int imgID = R.mipmap.pay_ali;
            switch (payTypeEntity.imageID) {
                case 1:
                    imgID = R.mipmap.pay_wechat;
                    break;
                case 2:
                    imgID = R.mipmap.pay_ali;
                    break;
                case 3:
                    imgID = R.mipmap.pay_paypal;
                    break;
                case 4:
                    imgID = R.mipmap.pay_credit_card;
                    break;
            }
            payTypeListAdapterViewHolder.imgType.setImageResource(imgID);
            // GONE, unlike INVISIBLE, gives up the tick's space; both branches run so a reused
            // holder loses the tick from its previous row.
            if (payTypeEntity.isChecked) {
                payTypeListAdapterViewHolder.imgTick.setVisibility(View.VISIBLE);
            } else {
                payTypeListAdapterViewHolder.imgTick.setVisibility(View.GONE);
            }
            // A listener made on each bind holds this row's entity, so a recycled row reports the
            // entity it now shows.
            payTypeListAdapterViewHolder.itemView.setOnClickListener(new PayTypeClickListener(this, payTypeEntity));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Attach set to false keeps the parent's layout params and leaves attaching to
        // RecyclerView.
        @SuppressLint("InflateParams") View itemView = layoutInflater.inflate(R.layout.list_item_pay_type, parent, false);
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView imgType;
        public TextView tvName;
        public TextView tvDesc;
        public ImageView imgTick;

        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            this.imgType = this.itemView.findViewById(R.id.img_type);
            this.tvName = this.itemView.findViewById(R.id.tv_name);
            this.tvDesc = this.itemView.findViewById(R.id.tv_desc);
            this.imgTick = this.itemView.findViewById(R.id.img_tick);
        }
    }
}
