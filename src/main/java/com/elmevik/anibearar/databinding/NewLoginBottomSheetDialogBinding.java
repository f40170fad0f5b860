/*
 * Holds typed references to the views of the new_login_bottom_sheet_dialog layout and offers
 * static entry points that create a binding for it or attach one to an existing view. Each inflate
 * overload ends in ViewDataBinding.inflateInternal with that layout id, and each bind overload
 * ends in ViewDataBinding.bind. A concrete subclass fills the final fields through the protected
 * constructor. Overloads without a component argument pass DataBindingUtil.getDefaultComponent().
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

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeButton;
import com.elmevik.anibearar.ui.widgets.line.LineLoginButton;

public abstract class NewLoginBottomSheetDialogBinding extends ViewDataBinding {
  @NonNull
  public final AlphaChangeButton valdavoLoginButton;

  @NonNull
  public final FrameLayout valdavoSimpleLoginButton;

  @NonNull
  public final TextView bottomText;

  @NonNull
  public final AlphaChangeButton facebookLoginButton;

  @NonNull
  public final FrameLayout facebookSimpleLoginButton;

  @NonNull
  public final AlphaChangeButton googleLoginButton;

  @NonNull
  public final FrameLayout googleSimpleLoginButton;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final LineLoginButton lineLoginButton;

  @NonNull
  public final FrameLayout lineSimpleLoginButton;

  @NonNull
  public final View popupLine;

  /**
   * The subclass passes each view already located and cast. _localFieldCount is forwarded
   * unchanged to the base class.
   */
  protected NewLoginBottomSheetDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AlphaChangeButton valdavoLoginButton, FrameLayout valdavoSimpleLoginButton, TextView bottomText,
      AlphaChangeButton facebookLoginButton, FrameLayout facebookSimpleLoginButton,
      AlphaChangeButton googleLoginButton, FrameLayout googleSimpleLoginButton, TextView infoText,
      LineLoginButton lineLoginButton, FrameLayout lineSimpleLoginButton, View popupLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.valdavoLoginButton = valdavoLoginButton;
    this.valdavoSimpleLoginButton = valdavoSimpleLoginButton;
    this.bottomText = bottomText;
    this.facebookLoginButton = facebookLoginButton;
    this.facebookSimpleLoginButton = facebookSimpleLoginButton;
    this.googleLoginButton = googleLoginButton;
    this.googleSimpleLoginButton = googleSimpleLoginButton;
    this.infoText = infoText;
    this.lineLoginButton = lineLoginButton;
    this.lineSimpleLoginButton = lineSimpleLoginButton;
    this.popupLine = popupLine;
  }

  /**
   * With attachToRoot false, a given root only supplies layout parameters and the inflated view is
   * not added to it. With true, the view is also added to root.
   */
  @NonNull
  public static NewLoginBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NewLoginBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<NewLoginBottomSheetDialogBinding>inflateInternal(inflater, R.layout.new_login_bottom_sheet_dialog, root, attachToRoot, component);
  }

  /**
   * Delegates with no parent and attachToRoot false, so the returned root view is not attached
   * anywhere and the caller must place it.
   */
  @NonNull
  public static NewLoginBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NewLoginBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<NewLoginBottomSheetDialogBinding>inflateInternal(inflater, R.layout.new_login_bottom_sheet_dialog, null, false, component);
  }

  /**
   * The view must be the root of an inflated new_login_bottom_sheet_dialog layout. The generic
   * result is cast to this type.
   */
  public static NewLoginBottomSheetDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NewLoginBottomSheetDialogBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (NewLoginBottomSheetDialogBinding)bind(component, view, R.layout.new_login_bottom_sheet_dialog);
  }
}
