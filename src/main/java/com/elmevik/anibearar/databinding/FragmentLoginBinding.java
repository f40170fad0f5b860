/*
 * Holds direct references to the views of the login screen layout, so callers reach them without
 * looking each one up by id. The static inflate overloads build a new view tree from
 * R.layout.fragment_login, and the bind overloads attach to a tree that already exists. Both
 * routes end in the data binding library, which creates the concrete subclass and passes each view
 * into the protected constructor. Overloads without a component argument fill in
 * DataBindingUtil.getDefaultComponent() and forward to the deprecated overloads that take one. No
 * bindable variables are declared, so the class only exposes views.
 */
package com.elmevik.anibearar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeButton;
import com.elmevik.anibearar.ui.widgets.edittext.LoginEmailEditText;
import com.elmevik.anibearar.ui.widgets.edittext.PasswordEditText;

import me.grantland.widget.AutofitTextView;

/**
 * Every view field is final, marked non-null and assigned once in the constructor, so a subclass
 * must supply a view for every constructor parameter.
 */
public abstract class FragmentLoginBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox autoLoginCheckbox;

  @NonNull
  public final AutofitTextView autoLoginCheckboxText;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final RelativeLayout checkBoxContainer;

  @NonNull
  public final ImageView divider;

  @NonNull
  public final RelativeLayout emailContainer;

  @NonNull
  public final AutofitTextView emailHintText;

  @NonNull
  public final ImageView image;

  @NonNull
  public final RelativeLayout imageContainer;

  @NonNull
  public final AlphaChangeButton loginButton;

  @NonNull
  public final LoginEmailEditText loginEmailEditText;

  @NonNull
  public final PasswordEditText loginPasswordEditText;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final RelativeLayout passwordContainer;

  @NonNull
  public final ImageView passwordDivider;

  @NonNull
  public final AutofitTextView passwordHintText;

  @NonNull
  public final ImageView passwordImage;

  @NonNull
  public final RelativeLayout passwordImageContainer;

  @NonNull
  public final RelativeLayout signupPasswordContainer;

  @NonNull
  public final AutofitTextView toPasswordFindButton;

  @NonNull
  public final TextView toSignupButton;

  /**
   * _localFieldCount is handed to ViewDataBinding, which uses it to size its tracking of observed
   * fields. The view parameters follow alphabetical name order rather than their order in the
   * layout, so a subclass has to map each one to the right view.
   */
  protected FragmentLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox autoLoginCheckbox, AutofitTextView autoLoginCheckboxText, ImageView backButton,
      RelativeLayout checkBoxContainer, ImageView divider, RelativeLayout emailContainer,
      AutofitTextView emailHintText, ImageView image, RelativeLayout imageContainer,
      AlphaChangeButton loginButton, LoginEmailEditText loginEmailEditText,
      PasswordEditText loginPasswordEditText, ImageView logoImage,
      RelativeLayout passwordContainer, ImageView passwordDivider,
      AutofitTextView passwordHintText, ImageView passwordImage,
      RelativeLayout passwordImageContainer, RelativeLayout signupPasswordContainer,
      AutofitTextView toPasswordFindButton, TextView toSignupButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.autoLoginCheckbox = autoLoginCheckbox;
    this.autoLoginCheckboxText = autoLoginCheckboxText;
    this.backButton = backButton;
    this.checkBoxContainer = checkBoxContainer;
    this.divider = divider;
    this.emailContainer = emailContainer;
    this.emailHintText = emailHintText;
    this.image = image;
    this.imageContainer = imageContainer;
    this.loginButton = loginButton;
    this.loginEmailEditText = loginEmailEditText;
    this.loginPasswordEditText = loginPasswordEditText;
    this.logoImage = logoImage;
    this.passwordContainer = passwordContainer;
    this.passwordDivider = passwordDivider;
    this.passwordHintText = passwordHintText;
    this.passwordImage = passwordImage;
    this.passwordImageContainer = passwordImageContainer;
    this.signupPasswordContainer = signupPasswordContainer;
    this.toPasswordFindButton = toPasswordFindButton;
    this.toSignupButton = toSignupButton;
  }

  /**
   * With attachToParent false, parent only supplies layout parameters and the returned root is not
   * added to it; with true, the root is added to parent.
   */
  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates R.layout.fragment_login and returns the binding the library created
    // for the new root, typed here as FragmentLoginBinding.
    return ViewDataBinding.<FragmentLoginBinding>inflateInternal(inflater, R.layout.fragment_login, parent, attachToParent, component);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout parameters from a container until it is added
    // to one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentLoginBinding>inflateInternal(inflater, R.layout.fragment_login, null, false, component);
  }

  /**
   * Used when the tree was inflated elsewhere; view is expected to be the root of a fragment_login
   * tree.
   */
  public static FragmentLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // Calls ViewDataBinding's protected bind with the layout id, and the cast narrows the
    // library's general result to this type.
    return (FragmentLoginBinding)bind(component, view, R.layout.fragment_login);
  }
}
