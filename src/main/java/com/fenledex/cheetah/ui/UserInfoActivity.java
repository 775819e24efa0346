/*
 * Shows the account page. onCreate binds the views, shows the app name and version, wires each row
 * to open another screen or the share chooser, registers a receiver for the message refresh action
 * and sets the unread dot. setData fills the account labels, row visibility and share text from
 * application.userEntity and configEntity; it runs at the end of onCreate and again in every
 * onStart, so changes made on other screens show on return. The receiver registered in onCreate is
 * unregistered in onDestroy. handler maps message codes to toasts.
 */
package com.fenledex.cheetah.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.transition.ViewGroupUtilsApi14;

import com.huiguo.faster.R;

/**
 * 个人信息
 */
public class UserInfoActivity extends BaseActivity {
    public LinearLayout layoutUserInfo;
    public LinearLayout layoutMyInfo;
    public TextView tvUserGroup;
    public TextView tvAccount;
    public ImageView imgBack;
    public ImageView imgMessage;
    public ImageView imgRedHot;
    public ImageView imgVipUser;
    public MsgRefreshBroadcastReceiver msgRefreshBroadcastReceiver;
    public LinearLayout layoutChangeGroup;
    public LinearLayout layoutChangePassword;
    public LinearLayout layoutPerfectInfo;
    public LinearLayout layoutInvitation;
    public LinearLayout layoutInvitationReward;
    public LinearLayout layoutFeedback;
    public LinearLayout layoutAgreement;
    public LinearLayout layoutMyOrder;
    public LinearLayout layoutRecharge;
    public LinearLayout layoutLanguage;
    public LinearLayout layoutSwitchAccount;
    public TextView tvAppName;

    /**
     * Built by setData; it stays null while either entity is null, and then the invitation row
     * does nothing.
     */
    public String shareInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        ViewGroupUtilsApi14.getLoadingDialog(activity);

        imgBack = findViewById(R.id.img_back);
        imgRedHot = findViewById(R.id.img_red_hot);
        imgMessage = findViewById(R.id.img_message);

        imgVipUser = findViewById(R.id.img_vip_user);
        tvUserGroup = findViewById(R.id.tv_user_group);
        tvAccount = findViewById(R.id.tv_account);

        layoutUserInfo = findViewById(R.id.layout_user_info);
        layoutMyInfo = findViewById(R.id.layout_my_info);
        layoutChangeGroup = findViewById(R.id.layout_change_group);
        layoutChangePassword = findViewById(R.id.layout_change_password);
        layoutPerfectInfo = findViewById(R.id.layout_perfect_info);
        layoutInvitation = findViewById(R.id.layout_invitation);
        layoutInvitationReward = findViewById(R.id.layout_invitation_reward);
        layoutFeedback = findViewById(R.id.layout_feedback);
        layoutAgreement = findViewById(R.id.layout_agreement);
        layoutMyOrder = findViewById(R.id.layout_my_order);
        layoutRecharge = findViewById(R.id.layout_recharge);
        layoutLanguage = findViewById(R.id.layout_language);
        layoutSwitchAccount = findViewById(R.id.layout_switch_account);
        tvAppName=findViewById(R.id.tv_app_name);

        // The label is the app_name string from the sdk resources, a space, then the version name.
        tvAppName.setText(getString(com.ixlelio.sdk.R.string.app_name)+" "+ViewGroupUtilsApi14.getVersionName(activity));

        imgBack.setOnClickListener(view -> onBackPressed());
        imgMessage.setOnClickListener(view -> {
            Intent intent = new Intent(this, MessageListActivity.class);
            startActivity(intent);
        });
        // This row opens MyInfoActivity only when a user is stored, while layoutMyInfo below opens
        // it in every case.
        layoutUserInfo.setOnClickListener(view -> {
            if (application.userEntity != null) {
                //个人信息
                Intent intent = new Intent(activity, MyInfoActivity.class);
                startActivity(intent);
            }
        });
        layoutMyInfo.setOnClickListener(view ->{
                Intent intent = new Intent(this, MyInfoActivity.class);
                startActivity(intent);
         });
        layoutChangeGroup.setOnClickListener(view -> {
            //升级vip
            Intent intent = new Intent(activity, ChangeGroupActivity.class);
            startActivity(intent);
        });
        layoutChangePassword.setOnClickListener(view -> {
            //修改密码
            Intent intent = new Intent(activity, ChangePasswordActivity.class);
            startActivity(intent);
        });

        layoutPerfectInfo.setOnClickListener(view -> {
            //完善信息
            Intent intent = new Intent(activity, PerfectInfoActivity.class);
            startActivity(intent);
        });
        layoutInvitation.setOnClickListener(view -> {
            //邀请好友
            if (TextUtils.isEmpty(shareInfo)) {
                return;
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareInfo);
            shareIntent.setType("text/plain");
            // Wrapping the intent in a chooser shows the system picker with the share title.
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share));
            startActivity(shareIntent);
        });
        layoutInvitationReward.setOnClickListener(view -> {
            //邀请奖励
            if (application.userEntity != null) {
                // A user with userSxid above 0 gets a toast and stays here; with no stored user
                // the reward screen still opens.
                if (application.userEntity.userSxid > 0) {
                    //无法修改
                    Toast.makeText(activity, "无法修改", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Intent intent = new Intent(activity, InvitationRewardActivity.class);
            startActivity(intent);

        });

        //意见反馈
        layoutFeedback.setOnClickListener(view -> {
            Intent intent = new Intent(activity, FeedbackActivity.class);
            startActivity(intent);
        });

        //服务协议
        layoutAgreement.setOnClickListener(view -> {
            Intent intent = new Intent(activity, AgreementActivity.class);
            startActivity(intent);
        });

        //选择语言
        layoutLanguage.setOnClickListener(view -> {
            Intent intent = new Intent(activity, LanguageActivity.class);
            startActivity(intent);
        });

        //我的订单
        layoutMyOrder.setOnClickListener(view -> {
            Intent intent = new Intent(activity, MyOrderActivity.class);
            startActivity(intent);
        });

        //充值订单
        layoutRecharge.setOnClickListener(view -> {
            Intent intent = new Intent(activity, BuyPanelActivity.class);
            startActivity(intent);
        });

        //切换账号
        layoutSwitchAccount.setOnClickListener(view -> {
            // Without a stored user the row does nothing.
            if (application.userEntity != null) {
                Intent intent = new Intent(activity, SwitchAccountActivity.class);
                startActivity(intent);
            }
        });

        // The instance is kept in a field because onDestroy unregisters this same object.
        msgRefreshBroadcastReceiver = new MsgRefreshBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.flybird.alcedo.action.message.refresh");
        registerReceiver(msgRefreshBroadcastReceiver, intentFilter);

        // Sets the dot's starting state; the receiver repeats the same check on each refresh
        // broadcast.
        if (application.isAllReadMessage()) {
            imgRedHot.setVisibility(View.GONE);
        } else {
            imgRedHot.setVisibility(View.VISIBLE);
        }

        setData();
    }

    /**
     * 消息未读红点更新
     */
    public class MsgRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored; the filter admits only the one refresh action, so the
            // action is not checked again.
            if (intent != null) {
                if (application.isAllReadMessage()) {
                    imgRedHot.setVisibility(View.GONE);
                } else {
                    imgRedHot.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, using the same receiver instance.
        unregisterReceiver(msgRefreshBroadcastReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the labels each time the screen becomes visible, so on first launch setData
        // runs twice, once from onCreate and once here.
        setData();
    }

    /**
     * 设置数据
     */
    public final void setData() {
        if (application.userEntity != null) {
            tvUserGroup.setText(application.userEntity.groupName);
            if (!TextUtils.isEmpty(application.userEntity.email)) {
                tvAccount.setText(application.userEntity.email);
            } else {
                tvAccount.setText(application.userEntity.userName);
            }
            // A groupID above 2 shows the VIP icon; a groupID of 2 or less hides both the icon and
            // the upgrade row.
            if (application.userEntity.groupID > 2) {
                imgVipUser.setVisibility(View.VISIBLE);
            } else {
                imgVipUser.setVisibility(View.GONE);
                //隐藏升级vip
                layoutChangeGroup.setVisibility(View.GONE);
            }
            // With no email, the change-password row is hidden and the complete-profile row shown;
            // with an email it is the other way round.
            if (TextUtils.isEmpty(application.userEntity.email)) {
                //设置资料显示
                layoutChangePassword.setVisibility(View.GONE);
                layoutPerfectInfo.setVisibility(View.VISIBLE);
            } else {
                layoutChangePassword.setVisibility(View.VISIBLE);
                layoutPerfectInfo.setVisibility(View.GONE);

            }
            // A userSxid above 0 hides the invitation-reward row.
            if (application.userEntity.userSxid > 0) {
                layoutInvitationReward.setVisibility(View.GONE);
            }
        } else {

            // With no stored user, the upgrade and change-password rows are hidden, the
            // complete-profile row is shown and the labels are cleared.
            layoutChangeGroup.setVisibility(View.GONE);
            layoutChangePassword.setVisibility(View.GONE);
            layoutPerfectInfo.setVisibility(View.VISIBLE);

            tvUserGroup.setText("");
            imgVipUser.setVisibility(View.GONE);
            tvAccount.setText("");
        }

        if (application.configEntity != null) {
            if (application.userEntity != null) {
                // Built only when both entities exist. For invitation code "AB12" the text is
                // shareContent, then the input-code string, "AB12" and the reward string, then
                // promoteUrl followed by "AB12"; with no code it is just shareContent followed by
                // promoteUrl.
                shareInfo = application.configEntity.shareContent;
                if (!TextUtils.isEmpty(application.userEntity.invitationCode)) {
                    shareInfo += getString(R.string.input_my_invitation_code) + application.userEntity.invitationCode + getString(R.string.to_reward);
                }
                shareInfo += application.configEntity.promoteUrl
                        + (TextUtils.isEmpty(application.userEntity.invitationCode) ? "" : application.userEntity.invitationCode);
            }
        }
    }
    /**
     * Bound to the main looper so toasts run on the UI thread; it maps result codes to fixed toast
     * strings, and code 55 shows the text from the message.
     */
    private final Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {

            // Stays "" when the bundle has no "msg" key; only code 55 uses it.
            String message = "";
            Bundle bundle = msg.getData();
            if (bundle != null) {
                message = bundle.getString("msg", "");
            }
            switch (msg.what) {
                case 1:
                    Toast.makeText(activity, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(activity, getString(R.string.error_no_available_server_domain), Toast.LENGTH_SHORT).show();
                    break;
                case 52:
                    Toast.makeText(activity, getString(R.string.error_access), Toast.LENGTH_SHORT).show();
                    break;
                case 53:
                    Toast.makeText(activity, getString(R.string.error_data_format), Toast.LENGTH_SHORT).show();
                    break;

                case 20:
                    Toast.makeText(activity, getString(R.string.error_no_login), Toast.LENGTH_SHORT).show();
                    break;
                case 54:
                    Toast.makeText(activity, getString(R.string.offline_success), Toast.LENGTH_SHORT).show();
                    break;
                case 55:
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    break;

                // Any other code is ignored and shows nothing.
                default:
                    break;
            }
        }
    };
}
