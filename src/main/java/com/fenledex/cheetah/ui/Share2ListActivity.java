/*
 * Shows a share count and a list of shared users, loading them off the main thread when the screen
 * opens and on each pull to refresh. GetMyShareTask calls the service's getMyShare on a worker
 * thread and posts the returned Message to handler. handler runs on the main looper and either
 * fills Share2ListAdapter from application.shareDataEntity or shows a toast for the error code.
 * The task's own callbacks only drive the refresh spinner.
 */
package com.fenledex.cheetah.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenledex.cheetah.adapter.Share2ListAdapter;
import com.fenledex.cheetah.entity.ShareDataEntity;
import com.fenledex.cheetah.service.AlcedoService;
import com.huiguo.faster.R;

public class Share2ListActivity extends BaseActivity {
    public ImageView imgBack;
    public TextView tvCount;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    /**
     * Created with a null list in onCreate; its shareUserEntityList is replaced only when a code
     * 168 result arrives.
     */
    public Share2ListAdapter shareListAdapter;

    /**
     * Holds the most recently started task; each refresh creates a new one and overwrites this
     * reference.
     */
    public GetMyShareTask getMyShareTask;
    /**
     * Runs on the main looper, so results posted from the worker thread can touch views here; the
     * what code picks the branch and codes not listed are ignored.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Only code 169 shows this server text; a message with no msg key yields an empty
            // string.
            String tip = bundle.getString("msg", "");
            switch (msg.what) {
                case 1:
                    //没有能用的网络
                    Toast.makeText(activity, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    //服务器地址都校验过了，都不能用
                    Toast.makeText(activity, getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show();
                    break;
                case 168:
                    //成功
                    ShareDataEntity shareDataEntity = application.shareDataEntity;
                    // The count and list come from application.shareDataEntity, not from the
                    // message, so this shows whatever that field holds when the message is
                    // handled; if it is null nothing changes.
                    if (shareDataEntity != null) {
                        tvCount.setText(String.valueOf(shareDataEntity.count));
                        if (shareListAdapter != null) {
                            // Swaps in the whole list and redraws every row rather than updating
                            // single items.
                            shareListAdapter.shareUserEntityList = application.shareDataEntity.shareUserList;
                            shareListAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 169:
                    //失败
                    Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
                    break;
                case 170:
                    //服务器异常
                    Toast.makeText(activity, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show();
                    break;
                case 171:
                    //访问异常
                    Toast.makeText(activity, getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share2_list);

        imgBack = findViewById(R.id.img_back);
        tvCount = findViewById(R.id.tv_count);
        swipeRefreshLayout = findViewById(R.id.swipe_share);
        recyclerView = findViewById(R.id.recycler_share);

        imgBack.setOnClickListener(v -> finish());

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        shareListAdapter = new Share2ListAdapter(null);
        recyclerView.setAdapter(shareListAdapter);

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary));
        // Each pull starts a fresh task, since an AsyncTask instance can be executed only once.
        swipeRefreshLayout.setOnRefreshListener(() ->{
            getMyShareTask = new GetMyShareTask();
            getMyShareTask.execute((String) null);
        });
        // Shows the spinner for the first load, which starts without a pull gesture.
        swipeRefreshLayout.setRefreshing(true);
        getMyShareTask = new GetMyShareTask();
        getMyShareTask.execute((String) null);
    }

    public class GetMyShareTask extends AsyncTask<String, Void, Object> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The spinner stays on while the task runs and goes off when the result arrives.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        public Object doInBackground(String... params) {
            AlcedoService alcedoService = application.alcedoService;
            // If the service is not set, nothing is posted and the task only clears the spinner.
            if (alcedoService != null) {
                Message msg = alcedoService.getMyShare();
                // The blocking getMyShare call runs on the worker thread; handler moves its result
                // back to the main thread.
                handler.sendMessage(msg);
            }
            // The result travels through handler, so the task returns null and onPostExecute only
            // stops the spinner.
            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            if(swipeRefreshLayout.isRefreshing()){
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            if(swipeRefreshLayout.isRefreshing()){
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
