package com.fenledex.cheetah.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huiguo.faster.R;

/**
 * Looks up the payment row's icon, texts and tick once per holder.
 */
public class PayTypeListAdapter$ViewHolder extends RecyclerView.ViewHolder {
    public View itemView;
    public ImageView imgType;
    public TextView tvName;
    public TextView tvDesc;
    public ImageView imgTick;

    public PayTypeListAdapter$ViewHolder(View itemView) {
        super(itemView);

        this.itemView = itemView;
        // These ids must exist in list_item_pay_type, or the field is null and binding it throws.
        this.imgType = (ImageView) this.itemView.findViewById(R.id.img_type);
        this.tvName = (TextView) this.itemView.findViewById(R.id.tv_name);
        this.tvDesc = (TextView)this.itemView.findViewById(R.id.tv_desc);
        this.imgTick = (ImageView)this.itemView.findViewById(R.id.img_tick);
    }
}
