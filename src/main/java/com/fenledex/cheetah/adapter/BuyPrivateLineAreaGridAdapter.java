/*
 * Feeds a grid of TagEntity names into list_item_buy_exclusive cells and shows the tick image only
 * on the cell whose index equals pos. Each cell is inflated once and then reused through a
 * ViewHolder stored as the view's tag. The owner reads the chosen entry with getItem. To move the
 * tick, the owner writes pos and asks the grid to redraw, because nothing here redraws on its own.
 */
package com.fenledex.cheetah.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenledex.cheetah.entity.TagEntity;
import com.huiguo.faster.R;

import java.util.List;

public class BuyPrivateLineAreaGridAdapter extends BaseAdapter {

    public final Context context;
    public final List<TagEntity> dataList;
    /**
     * Index of the ticked cell. It starts at 0, so the first cell shows the tick until the owner
     * changes it.
     */
    public int pos = 0;

    public BuyPrivateLineAreaGridAdapter(Context context, List<TagEntity> dataList){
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
        // A null convertView means no recycled cell is available, so the child views are looked up
        // once and cached in the tag. Reused cells skip findViewById.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_buy_exclusive, parent,false);
            viewHolder = new ViewHolder();
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.ivTick = convertView.findViewById(R.id.img_tick);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TagEntity be = getItem(position);

        viewHolder.tvName.setText(be.getName());
        // Both branches are needed because a recycled cell may still show the tick it had at an
        // earlier position.
        if(pos==position)
            viewHolder.ivTick.setVisibility(View.VISIBLE);
        else
            viewHolder.ivTick.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public TagEntity getItem(int i) {
        // With a null or empty list this returns null instead of indexing into the list.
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
