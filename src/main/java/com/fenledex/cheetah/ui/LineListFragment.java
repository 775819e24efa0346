/*
 * Lists the lines belonging to one tag, as a page of the activity's pager. The tag comes from the
 * "tag_info" argument. When the tag's status is nonzero, only its status tip is shown; otherwise
 * the list is shown and onVisible starts a load once the view exists and the page is visible.
 * GetLineTask asks the service for the tag's lines in the background and posts the returned
 * Message to the main-thread handler. When what is 60, the handler keeps the entries of
 * application.lineEntityList whose comma-separated tags include this tag's id and refreshes the
 * adapter; pull-to-refresh starts another task.
 */
package com.fenledex.cheetah.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.ViewGroupUtilsApi14;

import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.adapter.LineListAdapter;
import com.fenledex.cheetah.entity.LineEntity;
import com.fenledex.cheetah.entity.TagEntity;
import com.fenledex.cheetah.service.AlcedoService;
import com.huiguo.faster.R;

import java.util.ArrayList;
import java.util.List;

public class LineListFragment extends Fragment {

    /**
     * Both are set in onCreateView, so the handler and the task depend on the view having been
     * created.
     */
    public MainApplication application;
    public Context context;

    public View view;
    public SwipeRefreshLayout swipeRefreshLayout;
    public TextView tvHint;
    public LinearLayout layoutHint;
    public RecyclerView recyclerView;

    /**
     * Set only by setUserVisibleHint; together with a non-null view, it decides whether onVisible
     * starts a load.
     */
    public boolean isVisible=false;

    public TagEntity tagEntity;

    /**
     * The adapter is given this same list object, so clearing and refilling it changes the
     * adapter's data before the notify call.
     */
    public List<LineEntity> lineEntityList=new ArrayList<>();
    public LineListAdapter lineListAdapter;

    public GetLineTask getLineTask;

    public final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages arriving after the fragment is detached are dropped, because getString and
            // the toast need an attached fragment.
            if(!isAdded()){
                return;
            }
            String error = msg.getData().getString("msg", "");
            switch(msg.what){
                case 60: // lines loaded, keep those carrying this tag
                    lineEntityList.clear();
                    // Wrapping both the id and the tags string in commas matches whole ids only:
                    // id 3 gives ",3,", which is found in ",1,3," but not in ",13,30,".
                    String tag="," + String.valueOf(tagEntity.getId()) + ",";
                    List<LineEntity> allLineEntityList=application.lineEntityList;
                    // A null line list leaves the filtered list empty, and the adapter is still
                    // notified, so the page shows no rows.
                    if(allLineEntityList!=null){
                        for(LineEntity lineEntity:allLineEntityList){
                            String strTags=","+lineEntity.tags+",";
                            if(strTags.contains(tag)){
                                lineEntityList.add(lineEntity);
                            }
                        }
                    }
                    lineListAdapter.lineEntityList = lineEntityList;
                    lineListAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    Toast.makeText(context, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show();
                    break;
                case 20:
                    Toast.makeText(context, getString(R.string.error_no_login), Toast.LENGTH_SHORT).show();
                    break;
                case 61:
                    // Code 61 shows the service's own text from "msg", which may be empty.
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    break;
                case 62:
                    Toast.makeText(context, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show();
                    break;
                case 63:
                    Toast.makeText(context, getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public LineListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments tagEntity stays null, and onCreateView reads its status.
        Bundle args = getArguments();
        if (args != null) {
            args.getString("title");
            tagEntity=(TagEntity)args.getSerializable("tag_info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_line_list, container, false);
        // The context and application are taken here rather than in onAttach, so they exist only
        // once the view has been inflated.
        application = (MainApplication) getActivity().getApplication();
        context = getContext();

        swipeRefreshLayout = view.findViewById(R.id.swipe_line);
        tvHint = view.findViewById(R.id.tv_hint);
        layoutHint = view.findViewById(R.id.layout_hint);
        recyclerView = view.findViewById(R.id.recycler_line);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The adapter starts with no list; the fragment's list is assigned to it later, before
        // each refresh.
        lineListAdapter = new LineListAdapter(getActivity(), null);
        recyclerView.setAdapter(lineListAdapter);

        //刷新
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once, because the task shows its own loading
                // dialog.
                swipeRefreshLayout.setRefreshing(false);

                getLineTask = new GetLineTask();
                getLineTask.execute((Void)null);
            }
        });

        //予判状态
        if(tagEntity.getStatus()!=0){
            tvHint.setText(tagEntity.getStatusTip());
            layoutHint.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else{
            layoutHint.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            onVisible();

            // Hands the current list, empty or kept from an earlier load, to the adapter so the
            // page is drawn right away.
            lineListAdapter.lineEntityList = lineEntityList;
            lineListAdapter.notifyDataSetChanged();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Called from both onCreateView and setUserVisibleHint because either may come first; the call
     * that finds a view and a visible page starts a new task, so a page shown again after its view
     * exists loads again.
     */
    public final void onVisible() {
        if (view!=null&&isVisible){
            getLineTask = new GetLineTask();
            getLineTask.execute((Void)null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after setting it; isVisible mirrors that value for onVisible.
        if (getUserVisibleHint()) {
            isVisible=true;
            onVisible();
        } else {
            isVisible=false;

        }
    }

    //获取线路
    public class GetLineTask extends AsyncTask<Void, Void, Void> {

        /**
         * Each task creates its own dialog with the fragment's context and sets it to null after
         * dismissing it, so a later completion or cancel skips it.
         */
        public Dialog waitDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            waitDialog=ViewGroupUtilsApi14.getLoadingDialog(context);
            waitDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            AlcedoService alcedoService=application.alcedoService;
            if(alcedoService!=null){
                // Only this tag's id is sent to the service; the what of the returned Message
                // picks the handler branch, and no message is sent when there is no service.
                Message message=alcedoService.getLineLoad(tagEntity.getId());
                handler.sendMessage(message);
            }
            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();

            // The null check is there because the field is cleared after the first dismissal.
            if(null!=waitDialog){
                if(waitDialog.isShowing()){
                    waitDialog.dismiss();
                }
                waitDialog=null;
            }
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(null!=waitDialog){
                if(waitDialog.isShowing()){
                    waitDialog.dismiss();
                }
                waitDialog=null;
            }
        }
    }

    public interface OnFragmentInteractionListener {
    }
}
