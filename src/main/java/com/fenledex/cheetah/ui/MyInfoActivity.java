/*
 * Shows the signed-in user's profile from application.userEntity and routes taps to password
 * reset, mail or mobile binding, or an account switch through LoginActivity in mode 2. onResume
 * rereads userEntity each time the screen returns, so values changed on the bind or reset screens
 * appear without recreating it, and it sets row visibility from the bound contacts and
 * registerType. onCreate also shows a prompt to bind a mobile when a user with groupID above 2 has
 * neither mail nor mobile.
 */
package com.fenledex.cheetah.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.transition.ViewGroupUtilsApi14;

import com.fenledex.cheetah.dialog.DialogOkCancel;
import com.huiguo.faster.R;

public class MyInfoActivity extends BaseActivity {

    public ImageView imgBack, imgVipUser, imgMailArrow, imgMobileArrow;
    public TextView tvUserName, tvGroupName, tvMail, tvMobile, tvConnectCount, tvEndTime;
    public LinearLayout layoutChangePassword, layoutMail, layoutMobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);

        imgBack = findViewById(R.id.img_back);
        imgVipUser = findViewById(R.id.img_vip_user);
        imgMailArrow = findViewById(R.id.img_mail_arrow);
        imgMobileArrow = findViewById(R.id.img_mobile_arrow);
        tvUserName = findViewById(R.id.tv_user_name);
        tvGroupName = findViewById(R.id.tv_group_name);
        tvMail = findViewById(R.id.tv_mail);
        tvMobile = findViewById(R.id.tv_mobile);
        tvConnectCount = findViewById(R.id.tv_connect_count);
        tvEndTime = findViewById(R.id.tv_end_time);
        layoutChangePassword = findViewById(R.id.layout_change_password);
        layoutMail = findViewById(R.id.layout_mail);
        layoutMobile = findViewById(R.id.layout_mobile);
        Button btnSwitchAccount = findViewById(R.id.btn_switch_account);

        imgBack.setOnClickListener(v -> finish());
        // onResume hides this row when userEntity is null or neither contact is bound, so the
        // click only runs with a user. For example, groupID 1 with a mobile opens
        // MobileFindPasswordActivity, groupID 3 with a mail opens FindPasswordActivity, and
        // groupID 3 without a mail opens the mobile screen.
        layoutChangePassword.setOnClickListener(v -> {
            // 群组1通过手机验证，其他通过邮箱验证; when that one is not bound, the other one
            if (application.userEntity.groupID == 1 ? !TextUtils.isEmpty(application.userEntity.mobile)
                    : TextUtils.isEmpty(application.userEntity.email)) {
                Intent intent = new Intent(activity, MobileFindPasswordActivity.class);
                startActivity(intent);
            } else {
                Intent intent = FindPasswordActivity.getIntent(activity);
                startActivity(intent);
            }
        });
        layoutMail.setOnClickListener(v -> {
            // Groups above 2 that already have a mail cannot change it here. Groups 1 and 2, or
            // any user without a mail, open the bind screen. Without a user the row does nothing.
            if (application.userEntity == null) {
                return;
            }
            if (application.userEntity.groupID > 2 && !TextUtils.isEmpty(application.userEntity.email)) {
                Toast.makeText(activity, R.string.sign_tip_unbind, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = BindMailActivity.getIntent(activity);
                startActivity(intent);
            }
        });
        // Same rule as the mail row, applied to the mobile: groupID 3 with a mobile gets the
        // sign_tip_unbind toast, while groupID 2 with a mobile, or any group without one, opens
        // BindMobileActivity.
        layoutMobile.setOnClickListener(v -> {
            if (application.userEntity == null) {
                return;
            }
            if (application.userEntity.groupID > 2 && !TextUtils.isEmpty(application.userEntity.mobile)) {
                Toast.makeText(activity, R.string.sign_tip_unbind, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = BindMobileActivity.getIntent(activity);
                startActivity(intent);
            }
        });
        // Mode 2 makes LoginActivity clear the sign-in date and stop the service on success
        // instead of opening MainActivity.
        btnSwitchAccount.setOnClickListener(v -> {
            Intent intent = LoginActivity.getIntent(activity, 2);
            startActivity(intent);
        });

        // Checked only in onCreate, so the prompt appears once per creation of the screen, not on
        // every resume; userEntity is null-checked first because the group and contact fields are
        // read from it.
        if (application.userEntity != null && application.userEntity.groupID > 2
                && TextUtils.isEmpty(application.userEntity.email) && TextUtils.isEmpty(application.userEntity.mobile)) {
            DialogOkCancel dialog = new DialogOkCancel(activity, R.style.ok_cancel_dialog);
            @SuppressLint("InflateParams")
            View mView = LayoutInflater.from(activity).inflate(R.layout.dialog_ok_cancel, null);
            dialog.addContentView(mView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView tvTitle = mView.findViewById(R.id.tv_title);
            tvTitle.setText(getString(R.string.update_tip));
            TextView tvContent = mView.findViewById(R.id.tv_content);
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvContent.setText(R.string.bind_tip);
            Button btnOk = mView.findViewById(R.id.btn_ok);
            btnOk.setText(getString(R.string.btn_bind));
            Button btnCancel = mView.findViewById(R.id.btn_cancel);
            btnCancel.setText(getString(R.string.btn_next));
            // The bind button opens BindMobileActivity whatever registerType is, then closes the
            // prompt; with setCancelable(false) set below, these two buttons are the way to close
            // it.
            btnOk.setOnClickListener(v -> {
                Intent intent = BindMobileActivity.getIntent(activity);
                startActivity(intent);
                dialog.dismiss();
            });
            btnCancel.setOnClickListener(v -> dialog.dismiss());
            dialog.setContentView(mView);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Field texts are set first and then replaced by hint_no_bind where mail or mobile is
        // empty, and each arrow is shown only for an unbound value.
        if (application.userEntity != null) {
            tvUserName.setText(application.userEntity.userName);
            tvGroupName.setText(application.userEntity.groupName);
            tvMail.setText(application.userEntity.email);
            tvMobile.setText(application.userEntity.mobile);
            tvConnectCount.setText(String.valueOf(application.userEntity.connectCount));
            tvEndTime.setText(application.userEntity.userOverTime);
            // groupID above 2 shows imgVipUser; the same threshold blocks rebinding in the click
            // handlers.
            if (application.userEntity.groupID > 2) {
                imgVipUser.setVisibility(View.VISIBLE);
            } else {
                imgVipUser.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(application.userEntity.email)) {
                tvMail.setText(getString(R.string.hint_no_bind));
                imgMailArrow.setVisibility(View.VISIBLE);
            } else {
                imgMailArrow.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(application.userEntity.mobile)) {
                tvMobile.setText(getString(R.string.hint_no_bind));
                imgMobileArrow.setVisibility(View.VISIBLE);
            } else {
                imgMobileArrow.setVisibility(View.GONE);
            }

            // Password change needs at least one bound contact: with neither mail nor mobile, the
            // row is hidden.
            if (!TextUtils.isEmpty(application.userEntity.email)
                    || !TextUtils.isEmpty(application.userEntity.mobile)) {
                layoutChangePassword.setVisibility(View.VISIBLE);
            } else {
                layoutChangePassword.setVisibility(View.GONE);
            }
            // registerType 1 shows only mail, 2 only mobile, and any other value both; a null
            // configEntity leaves the rows as they were.
            if (application.configEntity != null) {
                if (1 == application.configEntity.registerType) {
                    layoutMail.setVisibility(View.VISIBLE);
                    layoutMobile.setVisibility(View.GONE);
                } else if (2 == application.configEntity.registerType) {
                    layoutMail.setVisibility(View.GONE);
                    layoutMobile.setVisibility(View.VISIBLE);
                } else {
                    layoutMail.setVisibility(View.VISIBLE);
                    layoutMobile.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Without a user only the password row is hidden; the mail and mobile rows keep their
            // visibility, and their clicks return early.
            layoutChangePassword.setVisibility(View.GONE);
        }
        TextView tv_version = findViewById(R.id.tv_version);
        // Refreshed on every resume after the user branch, so it shows even with no user.
        tv_version.setText("v" + ViewGroupUtilsApi14.getVersionName(activity));
    }
}
