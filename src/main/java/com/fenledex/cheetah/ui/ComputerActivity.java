/*
 * Shows a screen with a back button and a text view that displays
 * application.configEntity.shareLink as blue link text without an underline; tapping it opens the
 * address with an ACTION_VIEW intent.
 */
package com.fenledex.cheetah.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.fenledex.cheetah.databinding.ActivityComputerBinding;
import com.huiguo.faster.R;

public class ComputerActivity extends BaseActivity {

    public ActivityComputerBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(activity, R.layout.activity_computer);

        binding.imgBack.setOnClickListener(v -> finish());

        String siteUrl = application.configEntity.shareLink;

        SpannableString spanableInfo = new SpannableString(siteUrl);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Reads shareLink again at tap time, so the address opened is the current value.
                Uri uri = Uri.parse(application.configEntity.shareLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Dropping the underline leaves only the ForegroundColorSpan color to mark the
                // link.
                ds.setUnderlineText(false);
            }
        };
        // Both spans cover the whole text, from 0 to its length; a 20-character address uses 0 to
        // 20.
        spanableInfo.setSpan(clickableSpan, 0, siteUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#2b90ed")), 0, siteUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        binding.tvSiteUrl.setText(spanableInfo);
        // Without LinkMovementMethod, the ClickableSpan never receives taps.
        binding.tvSiteUrl.setMovementMethod(LinkMovementMethod.getInstance());


    }

}
