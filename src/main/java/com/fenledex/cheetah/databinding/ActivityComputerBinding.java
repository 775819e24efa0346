/*
 * Data-binding base class for one layout. The constructor passes the binding component, the root
 * view and the local field count to ViewDataBinding, then stores the five views it is given. The
 * fields are final, so each view stays fixed for the life of the binding.
 */
package com.fenledex.cheetah.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityComputerBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final RelativeLayout layoutTitleBar;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvSiteUrl;

  @NonNull
  public final TextView tvTitle;

  public ActivityComputerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgBack, RelativeLayout layoutTitleBar, TextView tvDesc, TextView tvSiteUrl,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgBack = imgBack;
    this.layoutTitleBar = layoutTitleBar;
    this.tvDesc = tvDesc;
    this.tvSiteUrl = tvSiteUrl;
    this.tvTitle = tvTitle;
  }
}
