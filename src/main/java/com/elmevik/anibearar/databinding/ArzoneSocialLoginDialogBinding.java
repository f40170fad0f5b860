/*
 * Holds typed references to the login button and the three text views of the
 * arzone_social_login_dialog layout, and the static entry points that produce a binding for it.
 * Each inflate or bind call resolves through ViewDataBinding by the layout id, which builds the
 * concrete subclass and so fills the final fields once. The overloads without a component use
 * DataBindingUtil's default.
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

/**
 * Binding for arzone_social_login_dialog. Each public field is one view with an id in that
 * layout; the layout declares no variables.
 */
public abstract class ArzoneSocialLoginDialogBinding extends ViewDataBinding {
  @NonNull
  public final AlphaChangeButton btnLogin;

  @NonNull
  public final TextView txtGeneralInfo;

  @NonNull
  public final TextView txtInfo;

  @NonNull
  public final TextView txtInfoSecond;

  /**
   * Receives the views already cast by the subclass from binding slots 4, 3, 1 and 2 in parameter
   * order, with _localFieldCount 0.
   */
  protected ArzoneSocialLoginDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AlphaChangeButton btnLogin, TextView txtGeneralInfo, TextView txtInfo,
      TextView txtInfoSecond) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLogin = btnLogin;
    this.txtGeneralInfo = txtGeneralInfo;
    this.txtInfo = txtInfo;
    this.txtInfoSecond = txtInfoSecond;
  }

  @NonNull
  public static ArzoneSocialLoginDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated layout is added to root; with false, root is used only
    // for layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArzoneSocialLoginDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArzoneSocialLoginDialogBinding>inflateInternal(inflater, R.layout.arzone_social_login_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static ArzoneSocialLoginDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArzoneSocialLoginDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the dialog's root comes back detached for the caller to place.
    return ViewDataBinding.<ArzoneSocialLoginDialogBinding>inflateInternal(inflater, R.layout.arzone_social_login_dialog, null, false, component);
  }

  /**
   * view must be the root of an arzone_social_login_dialog layout.
   */
  public static ArzoneSocialLoginDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ArzoneSocialLoginDialogBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only if view came from this layout, since the layout id is what selects the
    // binding class.
    return (ArzoneSocialLoginDialogBinding)bind(component, view, R.layout.arzone_social_login_dialog);
  }
}
