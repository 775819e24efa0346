/*
 * Shows the agreement page bundled in the app's assets in a WebView, with a back image that closes
 * the screen. The settings applied after the load turn off zoom and the wide viewport, and set GBK
 * as the default text encoding.
 */
package com.fenledex.cheetah.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.huiguo.faster.R;

public class AgreementActivity extends BaseActivity {
    /*****************************************************初始化********************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        ImageView imgBack =findViewById(R.id.img_back);
        WebView webView =findViewById(R.id.webv_agreement);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The page comes from the assets packaged with the app, not from the network.
        webView.loadUrl("file:///android_asset/agreement.htm");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setUseWideViewPort(false);

        webView.getSettings().setDefaultTextEncodingName("gbk");
        // This call overrides the one made above, so JavaScript ends up disabled.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT );
        webView.getSettings().setDomStorageEnabled(false);
    }
}
