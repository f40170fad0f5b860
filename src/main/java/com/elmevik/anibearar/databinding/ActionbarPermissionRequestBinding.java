/*
 * Gives typed access to the views of the actionbar_permission_request layout: a toolbar with title
 * and content text views. The static inflate and bind overloads without a component argument
 * forward to the ones that take DataBindingUtil.getDefaultComponent(). Those in turn hand the
 * layout id to ViewDataBinding, which creates the concrete binding.
 */
package com.elmevik.anibearar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elmevik.anibearar.R;

public abstract class ActionbarPermissionRequestBinding extends ViewDataBinding {

  @NonNull public final TextView content;

  @NonNull public final TextView title;

  @NonNull public final Toolbar toolbar;

  /**
   * Subclasses pass in the views they have already located; _localFieldCount is the number of
   * observed fields the base class tracks.
   */
  protected ActionbarPermissionRequestBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView content, TextView title, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.content = content;
    this.title = title;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActionbarPermissionRequestBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Delegates to the deprecated overload, using the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActionbarPermissionRequestBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // With attachToRoot true, the inflated view is added to root.
    return ViewDataBinding.<ActionbarPermissionRequestBinding>inflateInternal(inflater, R.layout.actionbar_permission_request, root, attachToRoot, component);
  }

  @NonNull
  public static ActionbarPermissionRequestBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActionbarPermissionRequestBinding inflate(LayoutInflater inflater, Object component) {
    // Inflates without a parent, so the result is neither attached to anything nor given a
    // parent's layout parameters.
    return ViewDataBinding.<ActionbarPermissionRequestBinding>inflateInternal(inflater, R.layout.actionbar_permission_request, null, false, component);
  }

  public static ActionbarPermissionRequestBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActionbarPermissionRequestBinding bind(@NonNull View view, Object component) {
    return (ActionbarPermissionRequestBinding)bind(component, view, R.layout.actionbar_permission_request);
  }
}
