/*
 * Shows ProEntity names in list_item_buy_exclusive grid cells and ticks only the cell whose index
 * matches pos. Cells are inflated once and reused through a ViewHolder in the view tag. dataList
 * is not final, so the owner may replace it, and getCount then reads the new list.
 */
package com.fenledex.cheetah.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenledex.cheetah.entity.ProEntity;
import com.huiguo.faster.R;

import java.util.List;

public class BuyPrivateLineProGridAdapter extends BaseAdapter {

    public final Context context;
    public List<ProEntity> dataList;
    /**
     * Index of the ticked cell, starting at the first entry.
     */
    public int pos = 0;

    public BuyPrivateLineProGridAdapter(Context context, List<ProEntity> dataList){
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
        // Inflation and view lookups happen only for a fresh cell. Recycled cells reuse the holder
        // saved in their tag.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_buy_exclusive, parent,false);
            viewHolder = new ViewHolder();
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.ivTick = convertView.findViewById(R.id.img_tick);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ProEntity be = getItem(position);
        viewHolder.tvName.setText(be.name);
        // Sets visibility in both cases because recycled cells may show a tick left from another
        // position.
        if(pos==position)
            viewHolder.ivTick.setVisibility(View.VISIBLE);
        else
            viewHolder.ivTick.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public ProEntity getItem(int i) {
        // Null or empty data gives null instead of a list access.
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
