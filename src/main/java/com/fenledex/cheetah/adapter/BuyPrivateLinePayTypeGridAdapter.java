/*
 * Shows PayTypeEntity payName values in list_item_pay_type_line cells, with a tick only on the
 * cell at index pos. Views are created once per cell and reused through a ViewHolder kept in the
 * view tag. The owner moves the tick by setting pos and having the grid redraw.
 */
package com.fenledex.cheetah.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenledex.cheetah.entity.PayTypeEntity;
import com.huiguo.faster.R;

import java.util.List;

public class BuyPrivateLinePayTypeGridAdapter extends BaseAdapter {

    public final Context context;
    public final List<PayTypeEntity> dataList;
    /**
     * Not given a starting value, so Java's default 0 ticks the first pay type until the owner
     * sets another index.
     */
    public int pos;

    public BuyPrivateLinePayTypeGridAdapter(Context context, List<PayTypeEntity> dataList){
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return (dataList==null) ? 0 : dataList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and caches child views only when no recycled cell is passed in. Otherwise the
        // cached holder is read back from the tag.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_pay_type_line, parent,false);
            viewHolder = new ViewHolder();
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.ivTick = convertView.findViewById(R.id.img_tick);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PayTypeEntity be = getItem(position);
        viewHolder.tvName.setText(be.payName);
        // The tick is explicitly hidden on every other position so a recycled cell does not keep a
        // stale tick.
        if(pos==position)
            viewHolder.ivTick.setVisibility(View.VISIBLE);
        else
            viewHolder.ivTick.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public PayTypeEntity getItem(int i) {
        // Returns null when the list is null or empty.
        if(getCount()>0)
            return dataList.get(i);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static class ViewHolder{
        TextView tvName;
        ImageView ivTick;
    }
}
