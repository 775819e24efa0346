/*
 * Binds LineEntity rows into list_item_line_private cells and wires three click targets per row.
 * Each bind picks a flag from areaID and shows proname and name. It colors and prints latency from
 * delay. It compares endtime, in seconds, with the current time to mark the line expired or in
 * use, and prints its release date. The row, the time area and the tg button each get listener
 * objects built with this adapter, and the row and time listeners also receive the entity.
 */
package com.fenledex.cheetah.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.entity.LineEntity;
import com.fenledex.cheetah.ui.LineActivity;
import com.huiguo.faster.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Private line list showing a flag, product name, line name, latency and expiry. Like
 * LineListAdapter, it reads lineEntityList, which starts as the list given; a null list must be
 * assigned before rows appear.
 */
public class LinePrivateListAdapter extends RecyclerView.Adapter {

    public final LineActivity lineListActivity;
    public List<LineEntity> lineEntityList = null;
    public final MainApplication application;

    public LinePrivateListAdapter(LineActivity activity,List<LineEntity> lineEntityList) {
        lineListActivity = activity;
        this.lineEntityList = lineEntityList;
        // The cast requires the LineActivity's Application to be a MainApplication, or a
        // ClassCastException is thrown at construction.
        application =  (MainApplication) lineListActivity.getApplication();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_line_private,parent, false);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutLine;
        ImageView imgArea;
        TextView tvName;
        TextView tvDesc;
        TextView tvLoad;
        TextView tvCtrl;
        ConstraintLayout layoutTime;
        TextView tvStatus;
        TextView tvOvertime;
        ImageButton btnTg;

        /**
         * Child views are looked up once per inflated row so that later binds only set values.
         */
        private ViewHolder(View view) {
            super(view);
            layoutLine = view.findViewById(R.id.layout_line);
            imgArea = view.findViewById(R.id.img_area);
            tvName = view.findViewById(R.id.tv_line_name);
            tvDesc = view.findViewById(R.id.tv_line_desc);
            tvLoad = view.findViewById(R.id.tv_load);
            tvCtrl = view.findViewById(R.id.tv_ctrl);
            layoutTime = view.findViewById(R.id.layout_time);
            tvStatus = view.findViewById(R.id.tv_exclusive_status);
            tvOvertime = view.findViewById(R.id.tv_exclusive_overtime);
            TextView tvRenew = view.findViewById(R.id.tv_renew);
            btnTg = view.findViewById(R.id.btn_line_tg);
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
        // Positions past the current list size are skipped, leaving the recycled row's previous
        // content in place.
        if(lineEntityList != null && lineEntityList.size()>position) {

            LineEntity item = lineEntityList.get(position);

            //国旗
            int imgId = R.mipmap.guoqi_0;
            // Only areaID 1 through 14 select their own flag; every other value keeps guoqi_0.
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

            //线路名称
            viewHolder.tvName.setText(item.proname);
            //线路描述
            viewHolder.tvDesc.setText(item.name);

            // Latency color thresholds: up to 149 ms is green, 150 to 299 is yellow, and 300 or
            // more is red. A delay of 0 also takes the green branch even though its label becomes
            // --.
            if(item.delay < 150){
                viewHolder.tvLoad.setTextColor(0xff32b070);
            }else if(item.delay < 300){
                viewHolder.tvLoad.setTextColor(Color.YELLOW);
            }else{
                viewHolder.tvLoad.setTextColor(Color.RED);
            }

            // Seconds since the epoch, the same unit endtime has where it is multiplied by 1000
            // below. The test is strict, so with now at 500 and endtime at 500 the line still
            // counts as in use, and at 501 it is expired.
            long now = System.currentTimeMillis()/1000;
            if(now > item.endtime){
                viewHolder.tvCtrl.setText("已到期");
                viewHolder.tvStatus.setTextColor(-65536);
                viewHolder.tvStatus.setText("[已到期]");
            }else{
                viewHolder.tvCtrl.setText("连接");
                viewHolder.tvStatus.setTextColor(0xff32b070);
                viewHolder.tvStatus.setText("使用中");
            }

            // A delay of 0 prints -- instead of 0ms; every other value, negatives included, prints
            // with an ms suffix.
            if(item.delay==0){
                viewHolder.tvLoad.setText("--");
            }else{
                viewHolder.tvLoad.setText(item.delay+"ms");
            }

            String endDate;
            try {
                // endtime is scaled from seconds to milliseconds for Date, and the pattern is
                // formatted in the device's default locale.
                endDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(item.endtime*1000L));
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
                endDate = "";
            }
            viewHolder.tvOvertime.setText("释放时间 " +endDate);


            // Listeners are replaced on every bind so a recycled row targets its current entity.
            // The tg button's listener receives only the adapter, not the row's entity.
            viewHolder.layoutLine.setOnClickListener(new LinePrivateRenewClickListener(this, item));

            viewHolder.btnTg.setOnClickListener(new LinePrivateTelegramClickListener(this));

            viewHolder.layoutTime.setOnClickListener(new LinePrivateBuyClickListener(this, item));

        }
    }
}
