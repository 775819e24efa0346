// Stand-in for the pay SDK's AllPayEngine: no payment can be made here. pay() opens the SDK's pay screen for
// request code 100, which closes at once with RESULT_CANCELED (not the 200 + "pay_result" of a finished
// payment), so the order stays unpaid.
package com.ixlelio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AllPayEngine {
    /** Request code the pay screen answers under. */
    private static final int REQUEST_CODE = 100;

    private AllPayEngine() {
    }

    /** payInfo: the order's pay data from the server; option: the app passes true, unused here. */
    public static void pay(Activity activity, String payInfo, boolean option) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("payInfo", payInfo);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The pay screen: it takes no payment and answers "not paid". */
    public static class PayActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
