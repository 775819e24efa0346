package com.fenledex.cheetah.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.huiguo.faster.R;

/**
 * 跳转支付页面
 */

public class GoPayActivity extends BaseActivity {

    public ImageView imgBack;
    public ImageView imgMore;
    public WebView webvPay;

    /**
     * Stays null unless the pay entity key is "intentUrl", in which case the browser menu item
     * does nothing.
     */
    public String payUrl;

    /**
     * 是否需要解析url的scheme
     */
    public boolean needParseScheme = false;

    @Override
    public void onBackPressed() {
        // The pay page is only ever opened for "intentUrl", so leaving it reports RESULT_OK and
        // the caller asks for the order status. The result is set before the screen finishes.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_go_pay);

        imgBack = findViewById(R.id.img_back);
        imgMore = findViewById(R.id.img_more);
        webvPay = findViewById(R.id.webv_pay);

        imgBack.setOnClickListener(v -> {
            // Steps back through pages loaded in the WebView before closing the screen.
            if ( webvPay.canGoBack() ) {
                webvPay.goBack();
            } else {
                onBackPressed();
            }
        });

        registerForContextMenu(imgMore);
        imgMore.setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(GoPayActivity.this.activity,view);
            popup.getMenuInflater().inflate(R.menu.pay_more, popup.getMenu());
            //注册菜单项点击监听器
            popup.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.mi_open_use_default_browser){
                    // 使用默认浏览器打开
                    if (payUrl != null){
                        Uri uri = Uri.parse(payUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }
                }
                // Returning false reports the click as not consumed by this listener.
                return false;
            });
            popup.show(); //这一行代表弹出菜单
        });

        WebSettings webSettings = webvPay.getSettings();

        // JavaScript and DOM storage are enabled for the pay page's scripts. LOAD_NO_CACHE fetches
        // every page from the network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webvPay.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself.
                if (url == null) return false;
                try {
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                }catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    // If no installed app handles the scheme, startActivity throws, and false lets
                    // the WebView try the URL itself.
                    return false;
                }

                // Every other URL loads in this same WebView, which keeps links inside the app and
                // builds the history the back image uses.
                view.loadUrl(url);
                return true;
            }
        });

        // With any other key no page is loaded and the WebView stays blank.
        if ("intentUrl".equals(application.thirdPayEntity.key)){
            needParseScheme = true;
            payUrl = application.thirdPayEntity.value;
            webvPay.loadUrl(payUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }
}
