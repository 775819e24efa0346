/*
 * Shows the user's orders as two swipeable pages, one OrderListFragment per status, with a tab
 * strip above them. onCreate gives each fragment a "title" and a "status" argument: 0 for the
 * unfinished list and 1 for the finished one. The same fragment list feeds both PagerAdapterOrder
 * for the ViewPager and the CommonNavigator adapter, so the tab count and tab texts come from the
 * fragments' own arguments. SafeParcelWriter.bind is then called with the indicator and the pager
 * as the last step.
 */
package com.fenledex.cheetah.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.transition.ViewGroupUtilsApi14;
import androidx.viewpager.widget.ViewPager;

import com.fenledex.cheetah.adapter.PagerAdapterOrder;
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

public class MyOrderActivity extends BaseActivity implements OrderListFragment.OnFragmentInteractionListener {
    public MagicIndicator magicIndicatorOrder;
    public ImageView imgBack;
    public ViewPager viewPagerOrder;
    public PagerAdapterOrder pagerAdapterOrder;
    /**
     * Shared by the pager adapter and the navigator adapter, so tab i and page i are the same
     * fragment only because both read this one list in the same order.
     */
    public List<Fragment> fragmentList = new ArrayList<>();
    public CommonNavigator commonNavigator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        ViewGroupUtilsApi14.getLoadingDialog(activity);

        imgBack = findViewById(R.id.img_back);
        viewPagerOrder = findViewById(R.id.vpage_order);
        magicIndicatorOrder = findViewById(R.id.magic_indicator_order);


        imgBack.setOnClickListener((v) ->{ onBackPressed(); });

        //订单页面
        fragmentList.clear();
        // After the clear above, the list holds exactly two pages in this order: index 0 for
        // unfinished orders and index 1 for finished ones.
        String unfinishOrderTitle = getString(R.string.unfinished_order_title);
        Fragment unfinishOrderFragment = new OrderListFragment();
        Bundle unfinishOrderArgs = new Bundle();
        // The title goes into the arguments because getTitleView reads it back from here; there is
        // no separate list of titles.
        unfinishOrderArgs.putString("title", unfinishOrderTitle);
        unfinishOrderArgs.putInt("status", 0);
        unfinishOrderFragment.setArguments(unfinishOrderArgs);
        fragmentList.add(unfinishOrderFragment);
        String finishOrderTitle = getString(R.string.finish_order_title);
        Fragment finishOrderFragment = new OrderListFragment();
        Bundle finishOrderArgs = new Bundle();
        finishOrderArgs.putString("title", finishOrderTitle);
        finishOrderArgs.putInt("status", 1);
        finishOrderFragment.setArguments(finishOrderArgs);
        fragmentList.add(finishOrderFragment);

        // Gets the same list object the navigator adapter reads below, so a fragment added here
        // later also appears as a tab.
        pagerAdapterOrder = new PagerAdapterOrder(getSupportFragmentManager(), fragmentList);
        viewPagerOrder.setAdapter(pagerAdapterOrder);


        magicIndicatorOrder.setBackgroundColor(Color.WHITE);
        commonNavigator = new CommonNavigator(activity);
        // Adjust mode, together with getTitleWeight returning 1 for every index, lets the tabs
        // share the strip's width equally, so each of the two tabs takes half.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // Returns 2 once onCreate has filled the list; the null check yields 0 tabs
                // instead of throwing.
                return fragmentList == null ? 0 : fragmentList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                // Relies on every fragment in the list having arguments with a "title"; a fragment
                // added without setArguments would throw a NullPointerException here.
                String title = fragmentList.get(index).getArguments().getString("title");
                colorTransitionPagerTitleView.setText(title);
                // The dimension is read in pixels and converted with px2sp, since
                // TextView.setTextSize(float) takes scaled pixels.
                colorTransitionPagerTitleView.setTextSize(ViewGroupUtilsApi14.px2sp(context, getResources().getDimensionPixelSize(R.dimen.line_text_size_12)));
                colorTransitionPagerTitleView.setNormalColor(Color.GRAY);
                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.colorPrimary));
                colorTransitionPagerTitleView.setOnClickListener(v -> {
                    // The final index captured here moves the pager to this tab's page, so tabs
                    // and swipes stay in step.
                    viewPagerOrder.setCurrentItem(index);
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // Uses the same colorPrimary as the selected title colour, so the underline
                // matches the active tab's text.
                int color = ContextCompat.getColor(context, R.color.colorPrimary);
                indicator.setColors(color);
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1;
            }
        });

        magicIndicatorOrder.setNavigator(commonNavigator);
        // Runs after setNavigator, so the indicator already has its tabs when it is passed in with
        // the pager.
        SafeParcelWriter.bind(magicIndicatorOrder, viewPagerOrder);
    }
}
