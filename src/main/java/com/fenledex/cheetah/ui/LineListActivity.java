/*
 * Shows a tabbed screen with one page per tag. onCreate binds the views and starts GetLineTask,
 * whose background call to the application's service returns a Message that is posted to the
 * main-thread handler. When what is 12, the handler rebuilds one LineListFragment per entry of
 * application.tagEntityList, gives them to the ViewPager and sets up a MagicIndicator navigator
 * whose titles switch pages when tapped. Each other what code handled shows a toast. The task
 * shows the shared wait dialog before the call and dismisses it when the task completes or is
 * cancelled.
 */
package com.fenledex.cheetah.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.transition.ViewGroupUtilsApi14;
import androidx.viewpager.widget.ViewPager;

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

public class LineListActivity extends BaseActivity implements LineListFragment.OnFragmentInteractionListener {

    /**
     * Created once in onCreate before the task starts, because GetLineTask.onPreExecute shows it
     * without a null check.
     */
    public Dialog waitDialog;

    public ImageView imgBack;

    public ViewPager viewPagerLine;
    public MagicIndicator magicIndicatorLine;

    /**
     * Backs both the pager adapter and the navigator's title list, so the title order always
     * matches the page order; it is cleared and refilled each time a tag list arrives.
     */
    public List<Fragment> fragmentList=new ArrayList<>();
    public PagerAdapterLine pagerAdapterLine;

    public CommonNavigator commonNavigator;

    public GetLineTask getLineTask;

    /**
     * Bound to the main looper so the background task can pass its Message here and every view
     * change happens on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Falls back to an empty string when the message carries no "msg" text; only code 13
            // shows this value.
            String error = msg.getData().getString("msg", "");
            switch(msg.what){
                case 12: // tag list loaded
                    // The tag list lives on the application object and is filled by the service
                    // call; when it is null or empty, the pager and indicator are left as they
                    // were.
                    List<TagEntity> tagEntityList=application.tagEntityList;
                    if(tagEntityList!=null && tagEntityList.size()!=0){

                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);

                        // Each tab's equal share of the screen width, e.g. a 1080 px screen with 4
                        // tags gives 270 px; the size check above prevents division by zero.
                        int tabWidth=dm.widthPixels/application.tagEntityList.size();
                        // set to 1 when some title does not fit into an equal-width tab
                        int maxWidth=0;

                        // Clearing first keeps repeated messages from stacking duplicate pages.
                        fragmentList.clear();
                        for(TagEntity tagEntity:application.tagEntityList){
                            String title=tagEntity.getName();

                            Fragment fragment = new LineListFragment();
                            Bundle args = new Bundle();
                            // The title is stored in the arguments so that getTitleView can read
                            // it back from the same fragment.
                            args.putString("title", title);
                            args.putSerializable("tag_info", tagEntity);
                            fragment.setArguments(args);
                            fragmentList.add(fragment);

                            // A title needs its measured text width plus 50 dip; e.g. at density 3
                            // that is 150 px, so a 130 px title needs 280 px and overflows a 270
                            // px tab, which sets the flag.
                            int titleWidth=ViewGroupUtilsApi14.getContentWidth(activity,tagEntity.getName(),(int)getResources().getDimension(R.dimen.line_text_size_12));
                            if(ViewGroupUtilsApi14.dip2px(activity,50.0f)+titleWidth>tabWidth){
                                maxWidth=1;
                            }
                        }

                        // A new adapter is built on every rebuild so the pager picks up the
                        // refilled fragment list.
                        pagerAdapterLine = new PagerAdapterLine(getSupportFragmentManager(), fragmentList);
                        viewPagerLine.setAdapter(pagerAdapterLine);

                        magicIndicatorLine.setBackgroundColor(Color.WHITE);
                        commonNavigator = new CommonNavigator(activity);
                        // Adjust mode is kept only when every title fits its equal share; a single
                        // overflowing title turns it off for all tabs.
                        if(maxWidth!=0){
                            commonNavigator.setAdjustMode(false);
                        }else{
                            commonNavigator.setAdjustMode(true);
                        }
                        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                            @Override
                            public int getCount() {
                                // Returns 0 when the list is null so the navigator builds no
                                // titles.
                                return fragmentList == null ? 0 : fragmentList.size();
                            }
                            @Override
                            public float getTitleWeight(Context context, int index) {
                                // Equal weight for every title, matching the equal-width check
                                // made above.
                                return 1.0f;
                            }
                            @Override
                            public IPagerTitleView getTitleView(Context context, final int index) {
                                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                                Fragment fragment = fragmentList.get(index);
                                String title = fragment.getArguments().getString("title");

                                colorTransitionPagerTitleView.setText(title);
                                // The dimension is read in pixels and converted to sp, the unit
                                // setTextSize expects here.
                                colorTransitionPagerTitleView.setTextSize(ViewGroupUtilsApi14.px2sp(context,getResources().getDimensionPixelSize(R.dimen.line_text_size_12)));
                                colorTransitionPagerTitleView.setNormalColor(Color.GRAY);
                                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(context,R.color.colorPrimary));
                                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // index is final and captured per title, so each title
                                        // opens its own page.
                                        viewPagerLine.setCurrentItem(index);
                                    }
                                });
                                return colorTransitionPagerTitleView;
                            }
                            @Override
                            public IPagerIndicator getIndicator(Context context) {
                                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                                linePagerIndicator.setColors(ContextCompat.getColor(context, R.color.colorPrimary));
                                return linePagerIndicator;
                            }
                        });
                        // The navigator is attached only after its adapter and adjust mode are
                        // set.
                        magicIndicatorLine.setNavigator(commonNavigator);
                        SafeParcelWriter.bind(magicIndicatorLine, viewPagerLine);
                    }
                    break;
                case 1:
                    Toast.makeText(activity, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(activity, getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show();
                    break;
                case 20:
                    Toast.makeText(activity, getString(R.string.error_no_login), Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    // Code 13 shows whatever text the service put under "msg", which may be empty.
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    break;
                case 14:
                    Toast.makeText(activity, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show();
                    break;
                case 15:
                    Toast.makeText(activity, getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_list);

        // Built before the task is created, since the task shows it in onPreExecute.
        waitDialog=ViewGroupUtilsApi14.getLoadingDialog(this.activity);

        imgBack=findViewById(R.id.img_back);
        viewPagerLine=findViewById(R.id.vpage_line);
        magicIndicatorLine=findViewById(R.id.magic_indicator_line);

        //返回
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Loading starts immediately on creation; nothing else in this activity starts it again.
        getLineTask = new GetLineTask();
        getLineTask.execute((Void)null);
    }

    //获取线路
    public class GetLineTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            waitDialog.show();
        }
        @Override
        public Void doInBackground(Void... voids) {
            // With no service, no message is sent, so the pager stays empty and only the dialog is
            // dismissed.
            AlcedoService alcedoService=application.alcedoService;
            if(alcedoService!=null){
                // The returned Message's what selects a branch in the handler; sending it from
                // this background thread hands it to the main thread.
                Message message=alcedoService.getLineList();
                handler.sendMessage(message);
            }
            return null;
        }
        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is only dismissed while it is showing; the same check is used when the
            // task is cancelled.
            if(waitDialog.isShowing()){
                waitDialog.dismiss();
            }
        }
        @Override
        public void onCancelled() {
            super.onCancelled();
            if(waitDialog.isShowing()){
                waitDialog.dismiss();
            }
        }
    }
}
