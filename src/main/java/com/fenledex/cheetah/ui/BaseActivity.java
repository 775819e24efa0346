/*
 * Common base for the app's screens. On creation each screen records itself in the application's
 * shared activity list, and the ActivityManager singleton is pointed at that same list; on
 * destruction the screen removes itself. Subclasses use the application and preferences helper
 * fields set in onCreate, so they must call super.onCreate before touching them. removeALLActivity
 * walks that list to close every registered screen and then ends the process.
 */
package com.fenledex.cheetah.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenledex.cheetah.MainApplication;
import com.fenledex.cheetah.util.SharedPreferencesHelper;

public class BaseActivity extends AppCompatActivity {
    /****************************************************变量********************************************************/
    public BaseActivity activity;
    public MainApplication application;
    public SharedPreferencesHelper sharedPreferencesHelper;
    /*****************************************************初始化********************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(application==null){
            application = (MainApplication) getApplication();
        }
        activity = this;
        // The contains check keeps each screen in the list only once, even if onCreate runs again
        // on the same instance.
        if (!application.activityList.contains(activity)) {
            application.activityList.add(this);
        }
        ActivityManager.getInstance().activityList = application.activityList;
        sharedPreferencesHelper = new SharedPreferencesHelper(activity, "alcedo");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (application.activityList.contains(activity)) {
            application.activityList.remove(activity);
            this.finish();
        }
    }
    /*****************************************************注销********************************************************/
    public void removeALLActivity() {
        for (Activity activity : application.activityList) {
            activity.finish();
        }
        System.exit(0);
    }
    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
