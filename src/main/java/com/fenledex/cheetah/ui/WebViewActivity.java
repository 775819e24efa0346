/*
 * Reads the "title" and "url" extras once in onCreate and hands them straight to the views.
 */
package com.fenledex.cheetah.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.huiguo.faster.R;

/**
 * Shows a web page inside the app, such as the user agreement or the privacy policy linked from
 * registration: the "title" extra above, the page at the "url" extra below. The back icon only
 * closes this screen.
 */
public class WebViewActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        ImageView imgBack = findViewById(R.id.img_back);
        TextView tvTitle = findViewById(R.id.tv_title);
        WebView webView = findViewById(R.id.webv_content);

        imgBack.setOnClickListener(v -> finish());

        // A missing title extra gives null, which TextView shows as empty text.
        tvTitle.setText(getIntent().getStringExtra("title"));
        String url = getIntent().getStringExtra("url");
        // A null or empty url leaves the WebView blank rather than loading anything.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
