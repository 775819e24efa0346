/*
 * Builds a two-page buying screen: page 0 is BuyVipFragment, and page 1 is a
 * BuyPrivateLineFragment set up from the intent's extras. The same fragmentList and titleList
 * drive both the ViewPager's adapter and the tab strip's navigator, so their orders must stay
 * aligned. onCreate may open page 1 directly. onActivityResult forwards the pay result for request
 * 100 to the buyPrivateLineFragment kept in a field.
 */
package com.fenledex.cheetah.ui;

import android.content.Context;
import android.content.Intent;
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
 * 购费：会员充值与独享专线两页
 */
public class BuyPanelActivity extends BaseActivity {
    public ImageView imgBack;
    public ViewPager viewPagerBuy;
    public MagicIndicator magicIndicatorBuy;
    public CommonNavigator commonNavigator;

    public List<Fragment> fragmentList = new ArrayList<>();
    public List<String> titleList = new ArrayList<>();
    public PagerAdapterLine pagerAdapter;

    /**
     * Kept in a field so onActivityResult can reach the private-line page.
     */
    public BuyPrivateLineFragment buyPrivateLineFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_panel);

        imgBack = findViewById(R.id.img_back);
        viewPagerBuy = findViewById(R.id.vpage_buy);
        magicIndicatorBuy = findViewById(R.id.magic_indicator_buy);

        imgBack.setOnClickListener(v -> finish());

        // "buy" = 1 opens the private-line page; a renewal from the private line list also brings
        // the line ("aloneId"), its area ("dqid") and its product ("proid").
        Intent intent = getIntent();
        // A missing extra reads as 0, which means no page request and no line to renew.
        int buy = intent.getIntExtra("buy", 0);
        int aloneId = intent.getIntExtra("aloneId", 0);
        int dqid = intent.getIntExtra("dqid", 0);
        int proid = intent.getIntExtra("proid", 0);

        // aloneId and proid are set after construction but before the fragment is added to the
        // pager.
        buyPrivateLineFragment = new BuyPrivateLineFragment(0, dqid, 0);
        buyPrivateLineFragment.aloneId = aloneId;
        buyPrivateLineFragment.proid = proid;

        // The add order fixes the page indexes: index 1 must stay the private-line page for
        // setCurrentItem(1) below.
        fragmentList.add(new BuyVipFragment());
        titleList.add(getString(R.string.buy_panel_vip));
        fragmentList.add(buyPrivateLineFragment);
        titleList.add(getString(R.string.buy_panel_private_line));

        pagerAdapter = new PagerAdapterLine(getSupportFragmentManager(), fragmentList);
        viewPagerBuy.setAdapter(pagerAdapter);

        magicIndicatorBuy.setBackgroundColor(Color.WHITE);
        commonNavigator = new CommonNavigator(activity);
        // Adjust mode together with a title weight of 1 gives each tab an equal share of the
        // width.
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
                // The dimension is read in pixels and turned back into sp: 36 px at scaledDensity
                // 3.0 gives 12 + 0.5, which truncates to 12.
                colorTransitionPagerTitleView.setTextSize(ViewGroupUtilsApi14.px2sp(context, getResources().getDimensionPixelSize(R.dimen.line_text_size_12)));
                colorTransitionPagerTitleView.setNormalColor(Color.GRAY);
                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.colorPrimary));
                // index is captured per tab, so each title selects its own page.
                colorTransitionPagerTitleView.setOnClickListener(v -> viewPagerBuy.setCurrentItem(index));
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(ContextCompat.getColor(context, R.color.colorPrimary));
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1;
            }
        });
        magicIndicatorBuy.setNavigator(commonNavigator);
        SafeParcelWriter.bind(magicIndicatorBuy, viewPagerBuy);

        // A renewal alone is enough: buy 0 with aloneId 7 still opens page 1, and with no extras
        // page 0 shows.
        if (buy == 1 || aloneId > 0) {
            viewPagerBuy.setCurrentItem(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragments' own requests (8, 9, 11) are dispatched by super.
        super.onActivityResult(requestCode, resultCode, data);
        // The pay SDK is started with this activity, so its answer to request 100 is handed on to
        // the private-line page that started the payment.
        if (requestCode == 100) {
            // onCreate always sets this field, so it is not null by the time a result arrives.
            buyPrivateLineFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
