/*
 * Holds typed references to the guidelines, image, container, progress bar and text view of the
 * progress_dialog_layout layout. It also offers static methods that inflate that layout or attach
 * to an existing instance of it. The inflate overloads reach ViewDataBinding.inflateInternal and
 * the bind overloads reach ViewDataBinding.bind, both with the same layout id. The concrete
 * subclass fills the final fields through the protected constructor. Overloads without a component
 * use DataBindingUtil.getDefaultComponent().
 */
package com.elmevik.anibearar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elmevik.anibearar.R;

public abstract class ProgressDialogLayoutBinding extends ViewDataBinding {
  @NonNull
  public final Guideline hGuidelineLeft;

  @NonNull
  public final Guideline hGuidelineRight;

  @NonNull
  public final ImageView imgStart;

  @NonNull
  public final ConstraintLayout layoutStartContainer;

  @NonNull
  public final ProgressBar progressMain;

  @NonNull
  public final TextView txtStart;

  @NonNull
  public final Guideline vGuideline;

  /**
   * Views arrive already located and cast by the subclass, in field order. The int is forwarded
   * unchanged to the base class.
   */
  protected ProgressDialogLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline hGuidelineLeft, Guideline hGuidelineRight, ImageView imgStart,
      ConstraintLayout layoutStartContainer, ProgressBar progressMain, TextView txtStart,
      Guideline vGuideline) {
    super(_bindingComponent, _root, _localFieldCount);
    this.hGuidelineLeft = hGuidelineLeft;
    this.hGuidelineRight = hGuidelineRight;
    this.imgStart = imgStart;
    this.layoutStartContainer = layoutStartContainer;
    this.progressMain = progressMain;
    this.txtStart = txtStart;
    this.vGuideline = vGuideline;
  }

  @NonNull
  public static ProgressDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgressDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The given root supplies layout parameters, and the inflated view is added to it only when
    // attachToRoot is true.
    return ViewDataBinding.<ProgressDialogLayoutBinding>inflateInternal(inflater, R.layout.progress_dialog_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ProgressDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgressDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null parent with attachToRoot false leaves the returned root view unattached, so
    // the caller must add it somewhere.
    return ViewDataBinding.<ProgressDialogLayoutBinding>inflateInternal(inflater, R.layout.progress_dialog_layout, null, false, component);
  }

  public static ProgressDialogLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProgressDialogLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated progress_dialog_layout. The generic result is cast
    // to this type.
    return (ProgressDialogLayoutBinding)bind(component, view, R.layout.progress_dialog_layout);
  }
}
