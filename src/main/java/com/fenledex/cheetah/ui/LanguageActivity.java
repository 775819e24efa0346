/*
 * Lets the user pick the app language from four rows. The choice is stored as an int under the
 * "language" preference key: 0 for system, 1 for simplified Chinese, 2 for traditional Chinese, 3
 * for English. onCreate reads the stored value into language and shows the matching tick. A row
 * click opens a confirm dialog only when the choice differs from the current one. On confirm the
 * choice is saved, mapped to a Locale and applied through the application, and every activity is
 * finished before MainActivity starts again.
 */
package com.fenledex.cheetah.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenledex.cheetah.MainActivity;
import com.fenledex.cheetah.dialog.DialogOkCancel;
import com.huiguo.faster.R;

import java.util.Locale;

/**
 * 语言设置
 */

public class LanguageActivity extends BaseActivity {
    public LinearLayout layoutSystem;
    public LinearLayout layoutChineseSimple;
    public LinearLayout layoutChineseTraditional;
    public LinearLayout layoutEnglish;
    public ImageView imgTickSystem;
    public ImageView imgTickChineseSimple;
    public ImageView imgTickChineseTraditional;
    public ImageView imgTickEnglish;
    public ImageView imgBack;

    /** 跟随系统 */
    public static final int LANGUAGE_SYSTEM = 0;
    /** 中文简体*/
    public static final int LANGUAGE_CHINESE_SIMPLE = 1;
    /** 中文繁体*/
    public static final int LANGUAGE_CHINESE_TRADITIONAL = 2;
    /** 英文*/
    public static final int LANGUAGE_ENGLISH = 3;

    /** 语言*/
    public int language;

    /**
     * 选择的语言与当前不同时，弹出确认切换的对话框
     */
    public static void showSwitchLanguageDialog(LanguageActivity activity, int newLanguage) {
        // Picking the language already in use does nothing, so no restart happens.
        if (activity.language != newLanguage) {
            DialogOkCancel.Builder builder = new DialogOkCancel.Builder(activity);
            builder.title = activity.getString(R.string.sweet_tip);
            builder.content = activity.getString(R.string.confirm_switch_language);
            builder.positiveButtonText = activity.getString(R.string.btn_sure);
            builder.positiveButtonClickListener = (dialog, which) -> {
                dialog.dismiss();
                // The field and the preference are updated before the restart, so restarted
                // screens read the new value.
                activity.language = newLanguage;
                activity.sharedPreferencesHelper.saveSharedPreference("language", newLanguage);
                Locale locale;
                switch (newLanguage){
                    case LANGUAGE_CHINESE_SIMPLE:
                        locale = Locale.SIMPLIFIED_CHINESE;
                        break;
                    case LANGUAGE_CHINESE_TRADITIONAL:
                        // Traditional Chinese uses the Taiwan locale (zh_TW).
                        locale = Locale.TAIWAN;
                        break;
                    case LANGUAGE_ENGLISH:
                        locale = Locale.ENGLISH;
                        break;
                    case LANGUAGE_SYSTEM:
                    default:
                        // The system choice, like any unknown value, takes the default locale as
                        // it stands at this moment.
                        locale = Locale.getDefault();
                        break;
                }
                activity.application.changeAppLanguage(activity, locale);
                // The open screens are closed first, then MainActivity is started from this
                // activity's context.
                ActivityManager.getInstance().finishAllActivities();
                MainActivity.newActivity(activity);
            };
            builder.negativeButtonText = activity.getString(R.string.btn_cancel);
            builder.negativeButtonClickListener = (dialog, which) -> {
                dialog.dismiss();
            };
            builder.create().show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_language);

        layoutSystem = findViewById(R.id.layout_system);
        layoutChineseSimple = findViewById(R.id.layout_chinese_simple);
        layoutChineseTraditional = findViewById(R.id.layout_chinese_traditional);
        layoutEnglish = findViewById(R.id.layout_english);

        imgTickSystem = findViewById(R.id.img_tick_system);
        imgTickChineseSimple = findViewById(R.id.img_tick_chinese_simple);
        imgTickChineseTraditional = findViewById(R.id.img_tick_chinese_traditional);
        imgTickEnglish = findViewById(R.id.img_tick_english);
        imgBack = findViewById(R.id.img_back);

        imgBack.setOnClickListener(v -> {
            finish();
        });

        layoutSystem.setOnClickListener(v -> {
            showSwitchLanguageDialog(this, LANGUAGE_SYSTEM);
        });

        layoutChineseSimple.setOnClickListener(v -> {
            showSwitchLanguageDialog(this, LANGUAGE_CHINESE_SIMPLE);
        });
        layoutChineseTraditional.setOnClickListener(v -> {
            showSwitchLanguageDialog(this, LANGUAGE_CHINESE_TRADITIONAL);
        });
        layoutEnglish.setOnClickListener(v -> {
            showSwitchLanguageDialog(this, LANGUAGE_ENGLISH);
        });

        // The stored value is cast to int, and a missing key yields LANGUAGE_SYSTEM. Any value
        // outside 1 to 3 shows the system tick.
        language = (int) sharedPreferencesHelper.getSharedPreference("language",LANGUAGE_SYSTEM);
        switch ((int) sharedPreferencesHelper.getSharedPreference("language",LANGUAGE_SYSTEM)){
            case LANGUAGE_ENGLISH:
                imgTickEnglish.setVisibility(View.VISIBLE);
                break;
            case LANGUAGE_CHINESE_SIMPLE:
                imgTickChineseSimple.setVisibility(View.VISIBLE);
                break;
            case LANGUAGE_CHINESE_TRADITIONAL:
                imgTickChineseTraditional.setVisibility(View.VISIBLE);
                break;
            case LANGUAGE_SYSTEM:
            default:
                imgTickSystem.setVisibility(View.VISIBLE);
                break;
        }
    }
}
