/*
 * Exposes the views of the view_login_bottom_sheet_dialog layout as final typed fields:
 * AlphaChangeImageView and AlphaChangeButton controls, a LineLoginButton and several text views.
 * It also supplies static methods to inflate the layout or bind to an existing instance. The
 * inflate overloads go through ViewDataBinding.inflateInternal and the bind overloads through
 * ViewDataBinding.bind, both with this layout id. The concrete subclass fills the fields by
 * calling the protected constructor. Overloads without a component pass
 * DataBindingUtil.getDefaultComponent().
 */
package com.elmevik.anibearar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeButton;
import com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeImageView;
import com.elmevik.anibearar.ui.widgets.line.LineLoginButton;

public abstract class ViewLoginBottomSheetDialogBinding extends ViewDataBinding {
  /**
   * In this layout the facebook, google and line login fields are AlphaChangeImageView, unlike the
   * AlphaChangeButton fields of the same names in NewLoginBottomSheetDialogBinding. Code shared
   * between the two bindings cannot treat them alike.
   */
  @NonNull
  public final AlphaChangeImageView facebookLoginButton;

  @NonNull
  public final AlphaChangeImageView googleLoginButton;

  @NonNull
  public final AlphaChangeButton googleSimpleLoginButton;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final AlphaChangeImageView lineLoginButton;

  /**
   * This field is a LineLoginButton itself, whereas in NewLoginBottomSheetDialogBinding the simple
   * login fields are FrameLayouts.
   */
  @NonNull
  public final LineLoginButton lineSimpleLoginButton;

  @NonNull
  public final AlphaChangeButton loginButton;

  @NonNull
  public final TextView or;

  @NonNull
  public final TextView signupButton;

  /**
   * Views come already located and cast, and the count is forwarded to the base class unchanged.
   */
  protected ViewLoginBottomSheetDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AlphaChangeImageView facebookLoginButton,
      AlphaChangeImageView googleLoginButton, AlphaChangeButton googleSimpleLoginButton,
      TextView infoText, AlphaChangeImageView lineLoginButton, LineLoginButton lineSimpleLoginButton,
      AlphaChangeButton loginButton, TextView or, TextView signupButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.facebookLoginButton = facebookLoginButton;
    this.googleLoginButton = googleLoginButton;
    this.googleSimpleLoginButton = googleSimpleLoginButton;
    this.infoText = infoText;
    this.lineLoginButton = lineLoginButton;
    this.lineSimpleLoginButton = lineSimpleLoginButton;
    this.loginButton = loginButton;
    this.or = or;
    this.signupButton = signupButton;
  }

  @NonNull
  public static ViewLoginBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewLoginBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root only lends layout parameters unless attachToRoot is true, in which case the view is
    // also added to it.
    return ViewDataBinding.<ViewLoginBottomSheetDialogBinding>inflateInternal(inflater, R.layout.view_login_bottom_sheet_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static ViewLoginBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewLoginBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment, so the caller must place the returned root view itself.
    return ViewDataBinding.<ViewLoginBottomSheetDialogBinding>inflateInternal(inflater, R.layout.view_login_bottom_sheet_dialog, null, false, component);
  }

  public static ViewLoginBottomSheetDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewLoginBottomSheetDialogBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of an inflated view_login_bottom_sheet_dialog layout. The result
    // is cast to this type.
    return (ViewLoginBottomSheetDialogBinding)bind(component, view, R.layout.view_login_bottom_sheet_dialog);
  }
}
