/*
 * Binds LineEntity rows into list_item_line cells for a RecyclerView. onCreateViewHolder inflates
 * a row and caches its child views, onBindViewHolder fills them for one position, and getItemCount
 * decides how many positions exist. Each row's click goes to a LineListItemClickListener built
 * from this adapter and that row's entity. The activity and its MainApplication are fixed at
 * construction, while lineEntityList is public and may be swapped.
 */
package com.fenledex.cheetah.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ViewGroupUtilsApi14;

import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.entity.LineEntity;
import com.huiguo.faster.R;

import java.util.List;

/**
 * Shared line list showing a flag, name, description and a load bar per row. Rows come only from
 * lineEntityList, which starts as the list given; a null list shows no rows until it is assigned.
 */
public class LineListAdapter extends RecyclerView.Adapter {

    public final Activity lineListActivity;
    public List<LineEntity> lineEntityList = null;
    public final MainApplication application;

    public LineListAdapter(Activity activity,List<LineEntity> lineEntityList) {
        lineListActivity = activity;
        this.lineEntityList = lineEntityList;
        // The cast requires the activity's Application to be a MainApplication; any other type
        // throws ClassCastException here.
        application = (MainApplication) lineListActivity.getApplication();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_line,parent, false);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgArea;
        TextView tvName;
        TextView tvDesc;
        ProgressBar pbLoad;
        TextView tvLoad;
        public View itemView;

        private ViewHolder(View item) {
            super(item);
            itemView = item;
            imgArea = item.findViewById(R.id.img_area);
            tvName = item.findViewById(R.id.tv_line_name);
            tvDesc = item.findViewById(R.id.tv_line_desc);
            pbLoad = item.findViewById(R.id.pb_load);
            tvLoad = item.findViewById(R.id.tv_load);

        }
    }

    @Override
    public int getItemCount() {
        if(lineEntityList!=null)
            return lineEntityList.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Checking the size again skips a position beyond the current list, for example after the
        // list is replaced with a shorter one. Such a row keeps whatever its recycled holder last
        // showed.
        if(lineEntityList != null && lineEntityList.size()>position) {

            LineEntity item = lineEntityList.get(position);


            viewHolder.tvName.setText(item.name);
            viewHolder.tvDesc.setText(item.instructions);

            // The flag defaults to guoqi_0, and only areaID values 1 through 14 pick a matching
            // image. An id of 0, 15 or a negative number falls back to the default.
            int imgId = R.mipmap.guoqi_0;
            switch(item.areaID){
                case 1:imgId = R.mipmap.guoqi_1;break;
                case 2:imgId = R.mipmap.guoqi_2;break;
                case 3:imgId = R.mipmap.guoqi_3;break;
                case 4:imgId = R.mipmap.guoqi_4;break;
                case 5:imgId = R.mipmap.guoqi_5;break;
                case 6:imgId = R.mipmap.guoqi_6;break;
                case 7:imgId = R.mipmap.guoqi_7;break;
                case 8:imgId = R.mipmap.guoqi_8;break;
                case 9:imgId = R.mipmap.guoqi_9;break;
                case 10:imgId = R.mipmap.guoqi_10;break;
                case 11:imgId = R.mipmap.guoqi_11;break;
                case 12:imgId = R.mipmap.guoqi_12;break;
                case 13:imgId = R.mipmap.guoqi_13;break;
                case 14:imgId = R.mipmap.guoqi_14;break;
            }
            viewHolder.imgArea.setImageResource(imgId);

            // The bar's scale is fixed at 100 so that load reads as a percentage. ProgressBar
            // clamps progress to its max, so a load of 130 fills the bar while the label still
            // reads 130%.
            viewHolder.pbLoad.setMax(100);

            // Fill color by load: 79 uses colorPrimary, 80 to 99 uses yellow, and 100 or more uses
            // red. The first color argument is the same in all three branches.
            if(item.load<80)
            {
                int color = lineListActivity.getResources().getColor(R.color.colorPrimary);
                ViewGroupUtilsApi14.setColors(viewHolder.pbLoad,-2171170,color);
            }else if(item.load<100)
            {
                ViewGroupUtilsApi14.setColors(viewHolder.pbLoad,-2171170,Color.YELLOW);
            }else{
                ViewGroupUtilsApi14.setColors(viewHolder.pbLoad,-2171170,Color.RED);
            }
            viewHolder.pbLoad.setProgress(item.load);

            viewHolder.tvLoad.setText(item.load+"%");

            // A new listener is set on each bind so a recycled row never keeps the click target of
            // the entity it showed before.
            viewHolder.itemView.setOnClickListener(new LineListItemClickListener(this, item));

        }
    }
}
