/*
 * Gives typed access to the four views with ids in the arzone_bottom_sheet_dialog layout, plus the
 * static ways to obtain a binding for it. Every inflate and bind overload ends in ViewDataBinding,
 * which inflates or binds the layout by its id and returns the concrete subclass, whose
 * constructor fills these fields. The overloads without a component pass DataBindingUtil's default
 * one. The fields are final, so each is set once per binding.
 */
package com.elmevik.anibearar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeButton;

/**
 * Binding for arzone_bottom_sheet_dialog. Each public field is one view with an id in that layout;
 * the layout declares no variables.
 */
public abstract class ArzoneBottomSheetDialogBinding extends ViewDataBinding {
  @NonNull
  public final AlphaChangeButton btnGetMyId;

  @NonNull
  public final AlphaChangeButton btnSaveVideo;

  @NonNull
  public final ImageView imgIconEvent;

  @NonNull
  public final TextView txtInfo;

  /**
   * Called only by the subclass, which casts each view from its slot in the mapped binding array
   * and passes 0 as _localFieldCount, since nothing is observed.
   */
  protected ArzoneBottomSheetDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AlphaChangeButton btnGetMyId, AlphaChangeButton btnSaveVideo,
      ImageView imgIconEvent, TextView txtInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnGetMyId = btnGetMyId;
    this.btnSaveVideo = btnSaveVideo;
    this.imgIconEvent = imgIconEvent;
    this.txtInfo = txtInfo;
  }

  @NonNull
  public static ArzoneBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArzoneBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the inflated view is not added to root, which then only supplies
    // layout parameters, and the caller adds the view itself.
    return ViewDataBinding.<ArzoneBottomSheetDialogBinding>inflateInternal(inflater, R.layout.arzone_bottom_sheet_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static ArzoneBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArzoneBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root view is neither attached nor given parent layout parameters.
    return ViewDataBinding.<ArzoneBottomSheetDialogBinding>inflateInternal(inflater, R.layout.arzone_bottom_sheet_dialog, null, false, component);
  }

  /**
   * view must be the root of an arzone_bottom_sheet_dialog layout.
   */
  public static ArzoneBottomSheetDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ArzoneBottomSheetDialogBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ArzoneBottomSheetDialogBinding)bind(component, view, R.layout.arzone_bottom_sheet_dialog);
  }
}
