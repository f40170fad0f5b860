/*
 * Exposes the views of the preferences screen layout and holds the PreferencesViewModel that its
 * row click handlers call into. Callers get an instance through the inflate or bind overloads,
 * which go through the data binding library for R.layout.fragment_preferences. They then assign
 * the view model with setViewModel, and the concrete subclass records the change and schedules a
 * rebind. Overloads without a component argument fill in DataBindingUtil.getDefaultComponent().
 */
package com.elmevik.anibearar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.viewmodels.PreferencesViewModel;

public abstract class FragmentPreferencesBinding extends ViewDataBinding {
  @NonNull
  public final TextView autoPlayText;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final TextView languageText;

  @NonNull
  public final RelativeLayout layoutAutoPlay;

  @NonNull
  public final RelativeLayout layoutLanguage;

  @Bindable
  protected PreferencesViewModel mViewModel;

  protected FragmentPreferencesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView autoPlayText, View divider, View divider2, TextView languageText,
      RelativeLayout layoutAutoPlay, RelativeLayout layoutLanguage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.autoPlayText = autoPlayText;
    this.divider = divider;
    this.divider2 = divider2;
    this.languageText = languageText;
    this.layoutAutoPlay = layoutAutoPlay;
    this.layoutLanguage = layoutLanguage;
  }

  /**
   * Abstract because storing the value and flagging a rebind depend on the subclass's dirty-flag
   * state.
   */
  public abstract void setViewModel(@Nullable PreferencesViewModel viewModel);

  @Nullable
  public PreferencesViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentPreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // Follows the same inflation path as the other bindings' overloads and differs only in the
    // layout id.
    return ViewDataBinding.<FragmentPreferencesBinding>inflateInternal(inflater, R.layout.fragment_preferences, parent, attachToParent, component);
  }

  @NonNull
  public static FragmentPreferencesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentPreferencesBinding>inflateInternal(inflater, R.layout.fragment_preferences, null, false, component);
  }

  public static FragmentPreferencesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPreferencesBinding bind(@NonNull View view, @Nullable Object component) {
    // view is expected to be the root of a fragment_preferences tree.
    return (FragmentPreferencesBinding)bind(component, view, R.layout.fragment_preferences);
  }
}
