/*
 * Typed access to the single Lottie animation view of the dialog_snapshot layout, with static
 * inflate and bind entry points. They all delegate to ViewDataBinding by layout id, which creates
 * the concrete subclass and so sets viewLottie once. The forms without a component supply
 * DataBindingUtil's default.
 */
package com.elmevik.anibearar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.elmevik.anibearar.R;

/**
 * Binding for dialog_snapshot, exposing its Lottie view as a field. The layout declares no
 * variables.
 */
public abstract class DialogSnapshotBinding extends ViewDataBinding {
  @NonNull
  public final LottieAnimationView viewLottie;

  /**
   * Only the subclass calls this, passing bindings[1] cast to LottieAnimationView and a local
   * field count of 0.
   */
  protected DialogSnapshotBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LottieAnimationView viewLottie) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewLottie = viewLottie;
  }

  @NonNull
  public static DialogSnapshotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSnapshotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated view is added to root or root only lends layout
    // parameters.
    return ViewDataBinding.<DialogSnapshotBinding>inflateInternal(inflater, R.layout.dialog_snapshot, root, attachToRoot, component);
  }

  @NonNull
  public static DialogSnapshotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogSnapshotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated without a parent, so the view is returned unattached.
    return ViewDataBinding.<DialogSnapshotBinding>inflateInternal(inflater, R.layout.dialog_snapshot, null, false, component);
  }

  /**
   * view must be the root of a dialog_snapshot layout.
   */
  public static DialogSnapshotBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogSnapshotBinding bind(@NonNull View view, @Nullable Object component) {
    // Only valid for a view from dialog_snapshot, because the layout id chooses the binding type
    // that is cast here.
    return (DialogSnapshotBinding)bind(component, view, R.layout.dialog_snapshot);
  }
}
