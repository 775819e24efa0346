/*
 * Abstract data binding base for a layout whose main screen and side menu are reached through
 * typed view fields. It holds the DrawerLayout, the buttons and images of the main screen, the
 * LinearLayout entries of the menu, two status bar views and the text views that show account,
 * connection, line, expiry and proxy mode details. Each field is final and set once in the
 * constructor, so the views cannot be swapped after binding. A subclass builds the view array from
 * the inflated layout and passes every view in the parameter order below. Code that needs the
 * drawer or a menu entry reads these fields instead of calling findViewById.
 */
package com.fenledex.cheetah.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final Button btnOp;

  @NonNull
  public final Button btnRecharge;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView imgMenu;

  @NonNull
  public final ImageView imgPower;

  @NonNull
  public final ImageView imgShare;

  @NonNull
  public final LinearLayout layoutComputer;

  @NonNull
  public final LinearLayout layoutConnect;

  @NonNull
  public final LinearLayout layoutContact;

  @NonNull
  public final LinearLayout layoutFeedback;

  @NonNull
  public final LinearLayout layoutInvitation;

  @NonNull
  public final LinearLayout layoutInvitationReward;

  @NonNull
  public final LinearLayout layoutLanguage;

  @NonNull
  public final LinearLayout layoutLineSelect;

  @NonNull
  public final LinearLayout layoutMessage;

  @NonNull
  public final LinearLayout layoutMyInfo;

  @NonNull
  public final LinearLayout layoutProxyModel;

  @NonNull
  public final LinearLayout layoutRecharge;

  @NonNull
  public final LinearLayout layoutScan;

  @NonNull
  public final LinearLayout layoutShare;

  @NonNull
  public final LinearLayout layoutShare2;

  @NonNull
  public final LinearLayout layoutSwitchAccount;

  @NonNull
  public final LinearLayout layoutUserInfo;

  @NonNull
  public final LinearLayout layoutVip;

  /**
   * leftStatusBar and mainStatusBar are typed as plain View, so without a cast only base View
   * methods such as size or visibility are available on them.
   */
  @NonNull
  public final View leftStatusBar;

  @NonNull
  public final View mainStatusBar;

  @NonNull
  public final TextView tvAccount;

  @NonNull
  public final TextView tvConnectStatus;

  @NonNull
  public final TextView tvContact;

  @NonNull
  public final TextView tvCurrentLine;

  @NonNull
  public final TextView tvOverDate;

  @NonNull
  public final TextView tvOverTime;

  @NonNull
  public final TextView tvProxyModel;

  /**
   * vUser1, vUser2 and viewHide are plain View references as well; without a cast, callers can
   * only use base View methods on them.
   */
  @NonNull
  public final View vUser1;

  @NonNull
  public final View vUser2;

  @NonNull
  public final View viewHide;

  /**
   * Takes 41 views in a fixed order, and a subclass must pass them in exactly this order because
   * all of them are views; a swap of two entries of the same type would not fail to compile but
   * would bind the wrong view. frameContent, frameMenu, layoutBottom, layoutTitleBar and tvTitle
   * are accepted but not stored, so this binding exposes no field for them.
   */
  public ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnOp, Button btnRecharge, DrawerLayout drawerLayout, FrameLayout frameContent,
      FrameLayout frameMenu, ImageView imgMenu, ImageView imgPower, ImageView imgShare,
      LinearLayout layoutBottom, LinearLayout layoutComputer, LinearLayout layoutConnect,
      LinearLayout layoutContact, LinearLayout layoutFeedback, LinearLayout layoutInvitation,
      LinearLayout layoutInvitationReward, LinearLayout layoutLanguage,
      LinearLayout layoutLineSelect, LinearLayout layoutMessage, LinearLayout layoutMyInfo,
      LinearLayout layoutProxyModel, LinearLayout layoutRecharge, LinearLayout layoutScan,
      LinearLayout layoutShare, LinearLayout layoutShare2, LinearLayout layoutSwitchAccount,
      RelativeLayout layoutTitleBar, LinearLayout layoutUserInfo, LinearLayout layoutVip,
      View leftStatusBar, View mainStatusBar, TextView tvAccount, TextView tvConnectStatus,
      TextView tvContact, TextView tvCurrentLine, TextView tvOverDate,
      TextView tvOverTime, TextView tvProxyModel, TextView tvTitle, View vUser1, View vUser2, View viewHide) {
    // _localFieldCount is the number of observable fields the base class tracks for this binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnOp = btnOp;
    this.btnRecharge = btnRecharge;
    this.drawerLayout = drawerLayout;
    this.imgMenu = imgMenu;
    this.imgPower = imgPower;
    this.imgShare = imgShare;
    this.layoutComputer = layoutComputer;
    this.layoutConnect = layoutConnect;
    this.layoutContact = layoutContact;
    this.layoutFeedback = layoutFeedback;
    this.layoutInvitation = layoutInvitation;
    this.layoutInvitationReward = layoutInvitationReward;
    this.layoutLanguage = layoutLanguage;
    this.layoutLineSelect = layoutLineSelect;
    this.layoutMessage = layoutMessage;
    this.layoutMyInfo = layoutMyInfo;
    this.layoutProxyModel = layoutProxyModel;
    this.layoutRecharge = layoutRecharge;
    this.layoutScan = layoutScan;
    this.layoutShare = layoutShare;
    this.layoutShare2 = layoutShare2;
    this.layoutSwitchAccount = layoutSwitchAccount;
    this.layoutUserInfo = layoutUserInfo;
    this.layoutVip = layoutVip;
    this.leftStatusBar = leftStatusBar;
    this.mainStatusBar = mainStatusBar;
    this.tvAccount = tvAccount;
    this.tvConnectStatus = tvConnectStatus;
    this.tvContact = tvContact;
    this.tvCurrentLine = tvCurrentLine;
    this.tvOverDate = tvOverDate;
    this.tvOverTime = tvOverTime;
    this.tvProxyModel = tvProxyModel;
    this.vUser1 = vUser1;
    this.vUser2 = vUser2;
    this.viewHide = viewHide;
  }
}
