/*
 * Exposes the three views of one auto-play setting row and holds two values: the row's
 * AutoPlaySettingItem and the AutoPlayItemActionListener that clicks report to. Callers inflate or
 * bind a row through the static overloads and then set the item and the listener. The concrete
 * subclass's setters flag which value changed and schedule a rebind.
 */
package com.elmevik.anibearar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.AutoPlayItemActionListener;
import com.elmevik.anibearar.models.AutoPlaySettingItem;

public abstract class ItemAutoPlaySettingBinding extends ViewDataBinding {
  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final RelativeLayout languageItemLayout;

  @NonNull
  public final ImageView radioImage;

  @Bindable
  protected AutoPlayItemActionListener mActionListener;

  /**
   * The row's data: the title and selected state are read from it during binding, and its position
   * is read when the row is clicked.
   */
  @Bindable
  protected AutoPlaySettingItem mItem;

  protected ItemAutoPlaySettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView itemTitle, RelativeLayout languageItemLayout, ImageView radioImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemTitle = itemTitle;
    this.languageItemLayout = languageItemLayout;
    this.radioImage = radioImage;
  }

  public abstract void setActionListener(@Nullable AutoPlayItemActionListener actionListener);

  @Nullable
  public AutoPlayItemActionListener getActionListener() {
    return mActionListener;
  }

  /**
   * A new item refreshes the title and selection on the next binding pass.
   */
  public abstract void setItem(@Nullable AutoPlaySettingItem item);

  @Nullable
  public AutoPlaySettingItem getItem() {
    return mItem;
  }

  @NonNull
  public static ItemAutoPlaySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemAutoPlaySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ItemAutoPlaySettingBinding>inflateInternal(inflater, R.layout.item_auto_play_setting, parent, attachToParent, component);
  }

  @NonNull
  public static ItemAutoPlaySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemAutoPlaySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemAutoPlaySettingBinding>inflateInternal(inflater, R.layout.item_auto_play_setting, null, false, component);
  }

  public static ItemAutoPlaySettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAutoPlaySettingBinding bind(@NonNull View view, @Nullable Object component) {
    // view is expected to be the root of an item_auto_play_setting tree.
    return (ItemAutoPlaySettingBinding)bind(component, view, R.layout.item_auto_play_setting);
  }
}
