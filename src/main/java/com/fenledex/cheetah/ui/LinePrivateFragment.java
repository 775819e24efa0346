/*
 * Shows the user's private lines in a list, or an empty panel when there are none, and opens the
 * buy screen from a button. setData fills the adapter from the application's private line data and
 * then checks each line's vpnIP on worker threads, timing the reply and redrawing that row once
 * its host answers. A swipe refresh starts a GetLineTask, which asks the application's
 * AlcedoService for the line list on a background thread and passes the returned Message to the
 * main-thread handler. There, code 12 reruns setData and the other listed codes show a toast. The
 * task's dialog lasts from onPreExecute until the task ends or the view is destroyed.
 */
package com.fenledex.cheetah.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.ViewGroupUtilsApi14;

import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.adapter.LinePrivateListAdapter;
import com.fenledex.cheetah.entity.LineEntity;
import com.fenledex.cheetah.entity.TagEntity;
import com.fenledex.cheetah.service.AlcedoService;
import com.huiguo.faster.R;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A simple {@link Fragment} subclass.
 */
public class LinePrivateFragment extends Fragment {

    /**
     * Set in onCreateView from getContext, and used by the buy click, the task's dialog and the
     * handler's toasts.
     */
    public Context context;

    public View view;
    public ConstraintLayout layoutEmpty;
    public LinearLayout layoutContent;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public LinePrivateListAdapter lineListAdapter;

    public MainApplication application;

    /**
     * Holds only the task started by the latest refresh, so onDestroyView can reach no earlier
     * one.
     */
    public GetLineTask getLineTask;

    /**
     * Null until setData runs, then the same list object the application holds; when it is not
     * empty the adapter is given this same object too.
     */
    public List<LineEntity> lineEntityList = null;

    public LinePrivateFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String title = bundle.getString("title");
            TagEntity tagEntity = (TagEntity) bundle.getSerializable("tag_info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_line_exclusive, container, false);

        // getActivity must be non-null here, and the cast needs the application to be a
        // MainApplication.
        application = (MainApplication) getActivity().getApplication();

        context = getContext();

        layoutEmpty = view.findViewById(R.id.layout_empty);
        layoutContent = view.findViewById(R.id.layout_content);
        swipeRefreshLayout = view.findViewById(R.id.swipe_line);
        recyclerView = view.findViewById(R.id.recycler_view);

        view.findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, BuyPanelActivity.class);
                intent.putExtra("buy", 1);
                startActivity(intent);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The adapter starts with no rows and setData supplies them; the host activity must be a
        // LineActivity or this cast throws.
        lineListAdapter = new LinePrivateListAdapter((LineActivity)getActivity(), null);
        recyclerView.setAdapter(lineListAdapter);

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The swipe spinner stops at once, so only the task's own dialog shows progress.
                swipeRefreshLayout.setRefreshing(false);
                // Each pull needs a new task because an AsyncTask runs only once; the field then
                // points to the newest.
                getLineTask = new GetLineTask();
                getLineTask.execute((Void) null);
            }
        });

        // Fills the list from data the application already holds, before any refresh has run.
        setData();
        return view;
    }

    /**
     * The latest task is cancelled and its dialog closed with the view, while its window still
     * exists.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if(getLineTask != null && getLineTask.waitDialog != null)
        {
            getLineTask.cancel(true);
            getLineTask.waitDialog.dismiss();
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    public final void setData()
    {
        // The list is shared, not copied, so delays written into its entities by the ping threads
        // show up in the adapter's rows.
        lineEntityList = application.getPrivateLineDataEntity().lineEntityList;
        if(lineEntityList != null && !lineEntityList.isEmpty())
        {
            layoutEmpty.setVisibility(View.GONE);
            layoutContent.setVisibility(View.VISIBLE);
            lineListAdapter.lineEntityList = lineEntityList;
            lineListAdapter.notifyDataSetChanged();

            // ping
            Log.e("LinePrivateFragment", "ping start ");
            if(lineEntityList != null && !lineEntityList.isEmpty()){
                int index = 0;
                // A cached pool starts threads as needed, so the lines are pinged in parallel:
                // five lines means up to five checks of at most 3000 ms overlapping.
                ExecutorService executorService = Executors.newCachedThreadPool();
                for (final LineEntity entity : lineEntityList) {
                    // The index is captured before index++ runs, so the first line redraws row 0,
                    // the second row 1, and so on.
                    final int position = index;
                    executorService.execute(new Runnable() {
                        public void run() {
                            try {
                                long st = System.currentTimeMillis();
                                Log.d("LinePrivateFragment", "ping " + entity.vpnIP);
                                // isReachable blocks for up to 3000 ms; a false result or an
                                // IOException leaves entity.delay as it was.
                                boolean status = InetAddress.getByName(entity.vpnIP)
                                        .isReachable(3000);
                                // Wall time including the name lookup, since st is taken before
                                // getByName: a start of 1000 and a reply at 1045 give 45 ms.
                                long delay = System.currentTimeMillis() - st;
                                Log.d("LinePrivateFragment","ping " + entity.vpnIP + " status=" + status + " delay=" + delay);
                                if (status) {
                                    entity.delay = delay;
                                    // Adapter updates must run on the main thread, so the redraw
                                    // is posted to the RecyclerView instead of being run on this
                                    // worker.
                                    recyclerView.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Redraws only the row of this line.
                                            lineListAdapter.notifyItemRangeChanged(position,1);
                                        }
                                    });
                                }
                            } catch (IOException e) {
                                Log.e("LinePrivateFragment", "ping " + entity.vpnIP + " status=--");
                            }
                        }
                    });
                    index++;
                }

            }

        }
        else
        {
            // Null or empty data hides the list and shows the empty panel, and no pings start.
            layoutEmpty.setVisibility(View.VISIBLE);
            layoutContent.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches the private line list in the background behind a dialog made fresh for each run.
     */
    public class GetLineTask extends AsyncTask<Void, Void, Void>
    {
        public Dialog waitDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Built on the main thread before doInBackground starts.
            waitDialog = ViewGroupUtilsApi14.getLoadingDialog(context);
            waitDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            AlcedoService alcedoService = application.alcedoService;
            if(alcedoService != null)
            {
                // The service returns a ready Message whose what code picks the handler's branch;
                // with no service, nothing is sent and only the dialog closes.
                Message msg = alcedoService.getLineAloneList();
                // Sent to the main-looper handler so that setData and the toasts run on the UI
                // thread.
                handler.sendMessage(msg);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            if(waitDialog!=null)
            {
                if(waitDialog.isShowing())
                    waitDialog.dismiss();
                // Nulling the field makes onDestroyView skip a task that has already finished.
                waitDialog=null;
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            if(waitDialog != null)
            {
                if(waitDialog.isShowing())
                    waitDialog.dismiss();
                waitDialog=null;
            }
        }
    }

    /**
     * Runs on the main looper, so it may touch views; isAdded drops messages that arrive after the
     * fragment has left its activity, since getString and the context need an attached fragment.
     */
    public final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(!isAdded()) return;
            // Only code 13 uses this text; it is empty when the message has no "msg" entry.
            String error = msg.getData().getString("msg", "");

            switch (msg.what)
            {
                // Code 12 rebuilds the list from the application's private line data.
                case 12:
                    setData();
                    break;
                case 15:
                    Toast.makeText(context,
                            getString(R.string.error_access),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    Toast.makeText(context,
                            error, Toast.LENGTH_SHORT).show();
                    break;
                case 14:
                    Toast.makeText(context,
                            getString(R.string.error_data_format),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 20:
                    Toast.makeText(context,
                            getString(R.string.error_no_login),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(context,
                            getString(R.string.network_not_available),
                            Toast.LENGTH_SHORT).show();
                    break;

                case 3:
                    Toast.makeText(context,
                            getString(R.string.error_no_available_server_domain),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
