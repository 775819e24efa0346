/*
 * Abstract data binding base that keeps three views of its layout as final fields. The constructor
 * also receives imgLogo and tvName but does not store them, so this binding offers no field for
 * either.
 */
package com.fenledex.cheetah.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityGuideBinding extends ViewDataBinding {
  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final TextView tvHintContent;

  @NonNull
  public final TextView tvHintTitle;

  public ActivityGuideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnRefresh, ImageView imgLogo, TextView tvHintContent, TextView tvHintTitle,
      TextView tvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRefresh = btnRefresh;
    this.tvHintContent = tvHintContent;
    this.tvHintTitle = tvHintTitle;
  }
}
