/*
 * Fills a grid with DayEntity names using the list_item_buy_exclusive cell and ticks only the cell
 * at index pos. Cells are inflated once and reused through a tagged ViewHolder. A selection change
 * made by writing pos appears only after the owner has the grid redraw.
 */
package com.fenledex.cheetah.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenledex.cheetah.entity.DayEntity;
import com.huiguo.faster.R;

import java.util.List;

public class BuyPrivateLineDayGridAdapter extends BaseAdapter {

    public final Context context;
    public final List<DayEntity> dataList;
    /**
     * Ticked index, starting at 0 so the first day is marked until the owner changes it.
     */
    public int pos = 0;

    public BuyPrivateLineDayGridAdapter(Context context, List<DayEntity> dataList){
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
        // Without a recycled view the cell is inflated and its views cached in the tag. A recycled
        // view hands back its cached holder.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_buy_exclusive, parent,false);
            viewHolder = new ViewHolder();
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.ivTick = convertView.findViewById(R.id.img_tick);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DayEntity be = getItem(position);
        viewHolder.tvName.setText(be.name);
        // The tick is set both ways because a recycled cell can carry the tick from another
        // position.
        if(pos==position)
            viewHolder.ivTick.setVisibility(View.VISIBLE);
        else
            viewHolder.ivTick.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public DayEntity getItem(int i) {
        // A null or empty list yields null here rather than an index lookup.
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
