/*
 * Shows the shared lines as tabbed pages, one LineListFragment per tag, under a MagicIndicator tab
 * strip tied to a ViewPager. When the view is created it makes one loading dialog and starts a
 * GetLineTask, which shows that dialog, asks the application's AlcedoService for the line list in
 * the background and passes the returned Message to the main-thread handler. On code 12 the
 * handler reads the application's tag list, makes a page for each tag with its name and TagEntity
 * as arguments, and builds a CommonNavigator for titles and indicator; the other listed codes show
 * a toast. Destroying the view cancels its task and closes its dialog.
 */
package com.fenledex.cheetah.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.transition.ViewGroupUtilsApi14;
import androidx.viewpager.widget.ViewPager;

import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.adapter.PagerAdapterLine;
import com.fenledex.cheetah.entity.TagEntity;
import com.fenledex.cheetah.service.AlcedoService;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.huiguo.faster.R;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * A simple {@link Fragment} subclass.
 */
public class LinePublicFragment extends Fragment implements LineListFragment.OnFragmentInteractionListener {

    /**
     * Kept as an Activity because the handler needs its window manager to measure the screen.
     */
    public Activity context;

    public View view;

    public MagicIndicator magicIndicatorLine;
    public CommonNavigator commonNavigator;
    public ViewPager viewPagerLine;
    /**
     * Pages in tag order, cleared and refilled on each code 12; the navigator adapter reads counts
     * and titles from it.
     */
    public List<Fragment> fragmentList = new ArrayList<>();
    public PagerAdapterLine pagerAdapterLine;

    public MainApplication application;

    /**
     * One dialog per created view, shared by every GetLineTask run on that view.
     */
    public Dialog waitDialog;
    /**
     * Set in onViewCreated; onDestroyView cancels it without checking for null.
     */
    public GetLineTask getLineTask;

    public LinePublicFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_line_shared, container, false);
        // onViewCreated looks views up through this field rather than its own argument; both hold
        // the same inflated view.
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        application = (MainApplication) getActivity().getApplication();
        context = getActivity();
        // Made before the task is constructed, so the task's field can capture this dialog.
        waitDialog = ViewGroupUtilsApi14.getLoadingDialog(context);
        viewPagerLine = this.view.findViewById(R.id.vpage_line);
        magicIndicatorLine = this.view.findViewById(R.id.magic_indicator_line);

        // Only this line starts a task in this class, so the tabs are fetched once for each
        // created view.
        getLineTask = new GetLineTask();
        getLineTask.execute((Void) null);
    }

    /**
     * The view's task is cancelled and its dialog closed with the view, before a new view shows its
     * own.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getLineTask.cancel(true);
        waitDialog.dismiss();
    }


    /**
     * Fetches the shared line list in the background while the dialog of the view that started it
     * is shown.
     */
    public class GetLineTask extends AsyncTask<Void, Void, Void>
    {
        // The dialog of the view that started this task; a later view has its own.
        final Dialog waitDialog = LinePublicFragment.this.waitDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            waitDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            AlcedoService alcedoService = application.alcedoService;
            if(alcedoService != null)
            {
                // The service returns a ready Message; with no service nothing is sent, and
                // onPostExecute still closes the dialog.
                Message msg = alcedoService.getLineList();
                handler.sendMessage(msg);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // AsyncTask calls either onPostExecute or onCancelled, so one of them closes the
            // dialog; the check skips a dialog already closed by onDestroyView.
            if(waitDialog.isShowing())
                waitDialog.dismiss();
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            if(waitDialog.isShowing())
                waitDialog.dismiss();
        }
    }


    /**
     * Runs on the main looper; isAdded drops results that arrive after the fragment has left its
     * activity, because the tab setup needs resources and the child fragment manager.
     */
    public final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(!isAdded()) return;
            String error = msg.getData().getString("msg", "");

            switch (msg.what)
            {
                case 12:
                    List<TagEntity> tagEntityList = application.tagEntityList;
                    // With no tags, nothing is built and the pager keeps whatever adapter it had
                    // before, if any.
                    if(tagEntityList != null && tagEntityList.size() != 0)
                    {
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                        // The full screen width is split evenly among the tags: 1080 px with 4
                        // tags gives an itemWidth of 270.
                        int tabWidth = outMetrics.widthPixels;
                        // The size is non-zero here because of the check above, so this division
                        // cannot divide by zero.
                        int itemWidth = tabWidth / application.tagEntityList.size();
                        // Clearing drops the pages from any earlier code 12 before the rebuild.
                        fragmentList.clear();
                        boolean visibleStatus = false;
                        for (TagEntity tagEntity : application.tagEntityList)
                        {
                            String title = tagEntity.getName();
                            Fragment fragment = new LineListFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("title", title);
                            // Each page gets its tag's name under "title" and the TagEntity under
                            // "tag_info"; the navigator reads the title back from these arguments.
                            bundle.putSerializable("tag_info",  tagEntity);
                            fragment.setArguments(bundle);
                            fragmentList.add(fragment);
                            int textWidth = ViewGroupUtilsApi14.getContentWidth(context, tagEntity.getName(),
                                    (int) getResources().getDimension(R.dimen.line_text_size_12));
                            // If any title's width plus dip2px of 50 exceeds its share,
                            // visibleStatus becomes true: a 200 px title plus 150 px is more than
                            // 270.
                            if((textWidth + ViewGroupUtilsApi14.dip2px(context, 50)) > itemWidth)
                                visibleStatus = true;
                        }

                        // A new adapter is made on each rebuild, using the child fragment manager
                        // so the pages belong to this fragment.
                        pagerAdapterLine = new PagerAdapterLine(getChildFragmentManager(), fragmentList);
                        viewPagerLine.setAdapter(pagerAdapterLine);

                        magicIndicatorLine.setBackgroundColor(Color.WHITE);

                        commonNavigator = new CommonNavigator(context);
                        // Adjust mode stays on only when every title fits in its equal share of
                        // the width.
                        if(visibleStatus)
                            commonNavigator.setAdjustMode(false);
                        else
                            commonNavigator.setAdjustMode(true);

                        commonNavigator.setAdapter(new CommonNavigatorAdapter()
                        {
                            @Override
                            public int getCount() {
                                return fragmentList == null ? 0 : fragmentList.size();
                            }

                            @Override
                            public IPagerTitleView getTitleView(Context context, final int index) {
                                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                                // The title comes from the page's own arguments, so titles stay in
                                // the same order as the pages.
                                colorTransitionPagerTitleView.setText(fragmentList.get(index).getArguments().getString("title"));
                                colorTransitionPagerTitleView.setTextSize(ViewGroupUtilsApi14.px2sp(context, (float) getResources().getDimensionPixelSize(R.dimen.line_text_size_12)));
                                colorTransitionPagerTitleView.setNormalColor(Color.GRAY);
                                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.colorPrimary));
                                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view) {
                                        // Tapping a title moves the pager to that page.
                                        viewPagerLine.setCurrentItem(index);
                                    }
                                });
                                return colorTransitionPagerTitleView;
                            }

                            @Override
                            public float getTitleWeight(Context context, int index) {
                                // Every title gets the same weight.
                                return 1.0f;
                            }

                            @Override
                            public IPagerIndicator getIndicator(Context context)
                            {
                                // The underline indicator uses the same primary color as the
                                // selected title.
                                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                                linePagerIndicator.setColors(ContextCompat.getColor(context, R.color.colorPrimary));
                                return linePagerIndicator;
                            }
                        });
                        magicIndicatorLine.setNavigator(commonNavigator);
                        SafeParcelWriter.bind(magicIndicatorLine, viewPagerLine);

                    }

                    break;
                case 15:
                    Toast.makeText(context,
                            getString(R.string.error_access),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    // Code 13 shows the service's own text from the "msg" field, which is empty
                    // when that entry is absent.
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
