/*
 * Lets the user pick between a global and an intelligent proxy mode. onCreate highlights the card
 * for the mode currently held in ProxyConfig.Instance, shows the matching inner layout, and picks
 * description texts by the current line's type. Either card writes the mode to ProxyConfig,
 * refreshes its install ID and version, saves the default proxy list through the application,
 * stores the choice under "proxy_mode" and closes with RESULT_OK.
 */
package com.fenledex.cheetah.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenledex.cheetah.entity.LineEntity;
import com.fenledex.cheetah.sdk.shadowsocks.core.ProxyConfig;
import com.huiguo.faster.R;

public class ProxyModelActivity extends BaseActivity {
    public ImageView imgBack;
    public LinearLayout layoutGlobal;
    public LinearLayout layoutG;
    public LinearLayout layoutIntelligent;
    public LinearLayout layoutI;
    public TextView tvGlobalDesc;
    public TextView tvIntelligentDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proxy_model);

        layoutGlobal = findViewById(R.id.layout_global);
        layoutG = findViewById(R.id.layoutG);
        layoutIntelligent = findViewById(R.id.layout_intelligent);
        layoutI = findViewById(R.id.layoutI);
        imgBack = findViewById(R.id.img_back);
        tvGlobalDesc = findViewById(R.id.tv_global_desc);
        tvIntelligentDesc = findViewById(R.id.tv_intelligent_desc);

        // Only the active card gets the focused background, and only one of layoutG and layoutI is
        // visible at a time.
        if (ProxyConfig.Instance.globalMode) {
            layoutGlobal.setBackgroundResource(R.drawable.round_green_stroke_button_focused);
            layoutG.setVisibility(View.VISIBLE);
            layoutI.setVisibility(View.GONE);
        } else {
            layoutIntelligent.setBackgroundResource(R.drawable.round_green_stroke_button_focused);
            layoutG.setVisibility(View.GONE);
            layoutI.setVisibility(View.VISIBLE);
        }

        imgBack.setOnClickListener( (v) -> { onBackPressed(); });

        layoutGlobal.setOnClickListener((v) -> {
            // setGlobalMode runs before getDefaultProxyList, so the list saved below is fetched
            // after the mode has already changed.
            ProxyConfig.Instance.setGlobalMode(true);
            // The static install ID and version are refreshed from the application before the list
            // is saved, in the same order in both handlers.
            ProxyConfig.AppInstallID = application.getAppInstallID();
            ProxyConfig.AppVersion = application.getVersionName();
            application.saveProxyList(ProxyConfig.Instance.getDefaultProxyList());
            // Kept for the next start, where MainActivity reads "proxy_mode" (0 is intelligent).
            sharedPreferencesHelper.put("proxy_mode", 1);
            // The screen closes right after saving, so the highlight set in onCreate is never
            // refreshed for the new mode. RESULT_OK makes MainActivity show the mode and reconnect.
            setResult(RESULT_OK);
            finish();
        });

        layoutIntelligent.setOnClickListener((v) -> {
            // Mirrors the global handler; only the mode flag (false) and the stored value (0)
            // differ.
            ProxyConfig.Instance.setGlobalMode(false);
            ProxyConfig.AppInstallID = application.getAppInstallID();
            ProxyConfig.AppVersion = application.getVersionName();

            application.saveProxyList(ProxyConfig.Instance.getDefaultProxyList());
            sharedPreferencesHelper.put("proxy_mode", 0);
            setResult(RESULT_OK);
            finish();
        });

        // A line of type 1 gets the plain descriptions and any other type gets the "_turn"
        // variants; with no current line, the layout's own texts stay as they are.
        LineEntity currentLineEntity = application.currentLineEntity;
        if (null != currentLineEntity) {
            if (1 == currentLineEntity.type) {
                tvGlobalDesc.setText(getString(R.string.global_model_desc));
                tvIntelligentDesc.setText(getString(R.string.intelligent_model_desc));
            } else {
                tvGlobalDesc.setText(R.string.global_model_desc_turn);
                tvIntelligentDesc.setText(R.string.intelligent_model_desc_turn);
            }
        }
    }
}
