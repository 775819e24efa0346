/*
 * Builds a two-tab screen: a ViewPager holding a LinePublicFragment and a LinePrivateFragment,
 * with a MagicIndicator strip above it whose titles come from two string resources. fragmentList
 * and titleList are filled in step, so index i of one always matches index i of the other. The
 * strip's adapter takes its count from fragmentList and its text from titleList. The two widgets
 * are linked both ways: a title tap sets the pager's item, and SafeParcelWriter.bind forwards the
 * pager's scrolling and selection to the strip.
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

import com.fenledex.cheetah.adapter.PagerAdapterLine;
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
 * 选择线路：共享线路与独享线路两页。A tap on a usable line in either page stores it as
 * application.currentLineEntity, sets RESULT_OK and closes this screen.
 */
public class LineActivity extends BaseActivity {
    public ImageView imgBack;
    public ViewPager viewPagerLineType;
    public MagicIndicator magicIndicatorLineType;
    public CommonNavigator commonNavigator;

    /**
     * Pages in order; the position in this list is the tab index used by the navigator adapter and
     * by setCurrentItem.
     */
    public List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Tab titles in the same order as fragmentList; a page added without a title would make
     * getTitleView throw IndexOutOfBoundsException for its index.
     */
    public List<String> titleList = new ArrayList<>();
    public PagerAdapterLine pagerAdapterLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line);

        imgBack = findViewById(R.id.img_back);
        viewPagerLineType = findViewById(R.id.vpage_line_type);
        magicIndicatorLineType = findViewById(R.id.magic_indicator_line_type);

        imgBack.setOnClickListener(v -> finish());

        fragmentList.add(new LinePublicFragment());
        titleList.add(getString(R.string.line_public_title));
        fragmentList.add(new LinePrivateFragment());
        titleList.add(getString(R.string.line_private_title));

        pagerAdapterLine = new PagerAdapterLine(getSupportFragmentManager(), fragmentList);
        viewPagerLineType.setAdapter(pagerAdapterLine);

        magicIndicatorLineType.setBackgroundColor(Color.WHITE);
        commonNavigator = new CommonNavigator(activity);
        // Adjust mode spreads the titles across the full width in proportion to getTitleWeight, so
        // the two weights of 1 give each tab half of the strip.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setText(titleList.get(index));
                // setTextSize reads its argument as sp, and getDimensionPixelSize returns pixels,
                // so the value goes through px2sp first.
                colorTransitionPagerTitleView.setTextSize(ViewGroupUtilsApi14.px2sp(context, getResources().getDimensionPixelSize(R.dimen.line_text_size_12)));
                colorTransitionPagerTitleView.setNormalColor(Color.GRAY);
                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.colorPrimary));
                // index is final, so each title's listener jumps to its own page; the pager then
                // reports the change back to the strip through bind.
                colorTransitionPagerTitleView.setOnClickListener(v -> viewPagerLineType.setCurrentItem(index));
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The underline uses the same colorPrimary as the selected title.
                indicator.setColors(ContextCompat.getColor(context, R.color.colorPrimary));
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1;
            }
        });
        magicIndicatorLineType.setNavigator(commonNavigator);
        // Without this link the strip would stay on its first tab while the pager is swiped.
        SafeParcelWriter.bind(magicIndicatorLineType, viewPagerLineType);
    }
}
