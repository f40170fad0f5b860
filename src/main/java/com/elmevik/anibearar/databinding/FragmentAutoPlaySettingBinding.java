/*
 * Declares the binding for fragment_auto_play_setting: a final RecyclerView field and one bindable
 * AutoPlaySettingViewModel variable. The subclass implements setViewModel, and its binding pass
 * reads the model's items into the list, so a model must be set after inflate or bind before the
 * list can get items. The static overloads resolve through ViewDataBinding by layout id, and those
 * without a component use DataBindingUtil's default.
 */
package com.elmevik.anibearar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.viewmodels.AutoPlaySettingViewModel;

/**
 * Binding for R.layout.fragment_auto_play_setting. It exposes the list and a single bindable
 * AutoPlaySettingViewModel variable whose items feed the list.
 */
public abstract class FragmentAutoPlaySettingBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Write it through setViewModel, which also marks the binding dirty and notifies observers.
   */
  @Bindable
  protected AutoPlaySettingViewModel mViewModel;

  /**
   * The subclass passes 1 as _localFieldCount, giving one slot for the observed items field, and
   * passes the list from binding slot 1.
   */
  protected FragmentAutoPlaySettingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  /**
   * Implemented by the subclass. A null model leaves the list's items unchanged.
   */
  public abstract void setViewModel(@Nullable AutoPlaySettingViewModel viewModel);

  @Nullable
  public AutoPlaySettingViewModel getViewModel() {
    // Returns the model last stored, or null before any model has been set.
    return mViewModel;
  }

  @NonNull
  public static FragmentAutoPlaySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentAutoPlaySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // With attachToParent false the view is returned unattached, and parent only provides layout
    // parameters.
    return ViewDataBinding.<FragmentAutoPlaySettingBinding>inflateInternal(inflater, R.layout.fragment_auto_play_setting, parent, attachToParent, component);
  }

  @NonNull
  public static FragmentAutoPlaySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentAutoPlaySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is used, so the root is neither attached nor given parent layout parameters.
    return ViewDataBinding.<FragmentAutoPlaySettingBinding>inflateInternal(inflater, R.layout.fragment_auto_play_setting, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_auto_play_setting layout.
   */
  public static FragmentAutoPlaySettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAutoPlaySettingBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only for a view from this layout, because its id picks the binding type.
    return (FragmentAutoPlaySettingBinding)bind(component, view, R.layout.fragment_auto_play_setting);
  }
}
