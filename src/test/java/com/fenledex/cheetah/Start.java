/*
 * Launches whatever activity the manifest marks as the launcher and prints the visible screen as
 * text. It prints each shown text view (buttons tagged), each web view's URL, then the latest
 * dialog if it is showing. The host is started and stopped inside the one method, so there is no
 * setUp or tearDown.
 */
package com.fenledex.cheetah;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: launches the manifest's MAIN/LAUNCHER activity under Robolectric, against the stand-in
 * backend that AppHost starts and names in the app's "server_domain" setting, and prints what the first screen
 * shows. Not a test: surefire runs it only when asked by name (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        MainApplication app = AppHost.start();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the activity through create, start and resume; the class is loaded by name
        // so it follows the manifest.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // Runs the work posted during startup, so the printout shows the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== backend: " + AppHost.backend.url());
        System.out.println("== screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        AppHost.stop();
    }

    private static void print(View view, String indent) {
        // An invisible view is skipped along with its whole subtree; children keep the same
        // indent, so the output is a flat list in layout order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            System.out.println(indent + "[web page] " + ((WebView) view).getUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Any Button is tagged; other TextViews with text print bare, and empty ones are
            // skipped.
            String kind = view instanceof android.widget.Button ? "[button] " : "";
            System.out.println(indent + kind + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
