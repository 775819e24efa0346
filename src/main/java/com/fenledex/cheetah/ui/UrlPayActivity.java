/*
 * Opens a payment link outside the app: when thirdPayEntity's key is "openUrl", its value is
 * parsed as a URI and passed to an ACTION_VIEW intent, which opens on top of this screen. Leaving
 * the screen through the back button, the hardware back key or onBackPressed sets RESULT_OK for
 * the caller.
 */
package com.fenledex.cheetah.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.huiguo.faster.R;

public class UrlPayActivity extends BaseActivity {
    public ImageView imgBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_pay);
        imgBack=findViewById(R.id.img_back);
        imgBack.setOnClickListener(v->{
                onBackPressed();
        });
        // With the literal on the left, a null key compares false rather than throwing.
        if ("openUrl".equals(application.thirdPayEntity.key)){
            Uri uri=Uri.parse(application.thirdPayEntity.value);
            Intent intent=new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key sets the result; every key, including back, still goes through the
        // default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The result is taken when the screen finishes, so it is set before going back.
        setResult(RESULT_OK);
        getOnBackPressedDispatcher().onBackPressed();
    }
}
