/*
 * Exposes the views of the social_login_dialog layout as final fields, including a ViewPager and
 * three FrameLayouts. It also provides static methods to inflate that layout or bind to an
 * existing instance. Each path ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind
 * with the same layout id, and the concrete subclass sets the fields via the protected
 * constructor. Overloads without a component use the default component from DataBindingUtil.
 */
package com.elmevik.anibearar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.elmevik.anibearar.R;

public abstract class SocialLoginDialogBinding extends ViewDataBinding {
  @NonNull
  public final TextView bottomText;

  @NonNull
  public final FrameLayout btnArrowLeft;

  @NonNull
  public final FrameLayout btnArrowRight;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final FrameLayout nextLogin;

  @NonNull
  public final View popupLine;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Views arrive already located and cast. _localFieldCount is forwarded to the base class
   * unchanged.
   */
  protected SocialLoginDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView bottomText, FrameLayout btnArrowLeft, FrameLayout btnArrowRight, TextView infoText,
      FrameLayout nextLogin, View popupLine, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomText = bottomText;
    this.btnArrowLeft = btnArrowLeft;
    this.btnArrowRight = btnArrowRight;
    this.infoText = infoText;
    this.nextLogin = nextLogin;
    this.popupLine = popupLine;
    this.viewPager = viewPager;
  }

  @NonNull
  public static SocialLoginDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot decides whether the inflated view is added to root. Either way, a non-null root
    // supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SocialLoginDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SocialLoginDialogBinding>inflateInternal(inflater, R.layout.social_login_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static SocialLoginDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the caller must add the returned root view to a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SocialLoginDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SocialLoginDialogBinding>inflateInternal(inflater, R.layout.social_login_dialog, null, false, component);
  }

  public static SocialLoginDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SocialLoginDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated social_login_dialog. The result is cast to this
    // type.
    return (SocialLoginDialogBinding)bind(component, view, R.layout.social_login_dialog);
  }
}
