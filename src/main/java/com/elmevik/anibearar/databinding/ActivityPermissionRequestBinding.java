/*
 * Holds typed references to every view of the activity_permission_request screen. These are the
 * included action bar as its own nested binding, the camera, mic and album rows, each made of a
 * container, an icon and text views, and the request button. Static inflate and bind overloads
 * without a component forward to the ones taking DataBindingUtil.getDefaultComponent(). Those pass
 * the layout id to ViewDataBinding, which creates the concrete binding.
 */
package com.elmevik.anibearar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeButton;

public abstract class ActivityPermissionRequestBinding extends ViewDataBinding {

  @NonNull public final TextView album;

  @NonNull public final RelativeLayout albumContainer;

  @NonNull public final ImageView albumImg;

  @NonNull public final TextView albumSecond;

  /**
   * This is a binding of its own rather than a view, so its views are reached as
   * barContainer.title, barContainer.content and barContainer.toolbar.
   */
  @NonNull public final ActionbarPermissionRequestBinding barContainer;

  @NonNull public final TextView camera;

  @NonNull public final RelativeLayout cameraContainer;

  @NonNull public final ImageView cameraImg;

  @NonNull public final TextView cameraSecond;

  @NonNull public final TextView mic;

  @NonNull public final RelativeLayout micContainer;

  @NonNull public final ImageView micImg;

  @NonNull public final TextView micSecond;

  @NonNull public final TextView notiAgreeCamera2;

  @NonNull public final TextView notiAgreeMic2;

  @NonNull public final TextView notiAgreeSave2;

  @NonNull public final AlphaChangeButton requestButton;

  /**
   * Arguments arrive in alphabetical field order, not layout order, so a subclass must match each
   * view to its parameter by name.
   */
  protected ActivityPermissionRequestBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView album, RelativeLayout albumContainer, ImageView albumImg,
      TextView albumSecond, ActionbarPermissionRequestBinding barContainer, TextView camera,
      RelativeLayout cameraContainer, ImageView cameraImg, TextView cameraSecond, TextView mic,
      RelativeLayout micContainer, ImageView micImg, TextView micSecond, TextView notiAgreeCamera2,
      TextView notiAgreeMic2, TextView notiAgreeSave2, AlphaChangeButton requestButton) {
    // _localFieldCount tells the base class how many observed objects to track; the concrete
    // binding passes 1, for barContainer.
    super(_bindingComponent, _root, _localFieldCount);
    this.album = album;
    this.albumContainer = albumContainer;
    this.albumImg = albumImg;
    this.albumSecond = albumSecond;
    this.barContainer = barContainer;
    this.camera = camera;
    this.cameraContainer = cameraContainer;
    this.cameraImg = cameraImg;
    this.cameraSecond = cameraSecond;
    this.mic = mic;
    this.micContainer = micContainer;
    this.micImg = micImg;
    this.micSecond = micSecond;
    this.notiAgreeCamera2 = notiAgreeCamera2;
    this.notiAgreeMic2 = notiAgreeMic2;
    this.notiAgreeSave2 = notiAgreeSave2;
    this.requestButton = requestButton;
  }

  @NonNull
  public static ActivityPermissionRequestBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPermissionRequestBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // With attachToRoot true, the inflated tree is added to root; otherwise root only supplies
    // layout parameters.
    return ViewDataBinding.<ActivityPermissionRequestBinding>inflateInternal(inflater, R.layout.activity_permission_request, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPermissionRequestBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPermissionRequestBinding inflate(LayoutInflater inflater, Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // itself.
    return ViewDataBinding.<ActivityPermissionRequestBinding>inflateInternal(inflater, R.layout.activity_permission_request, null, false, component);
  }

  public static ActivityPermissionRequestBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPermissionRequestBinding bind(@NonNull View view, Object component) {
    // Wraps a view that is already inflated; the cast assumes the view came from
    // activity_permission_request.
    return (ActivityPermissionRequestBinding)bind(component, view, R.layout.activity_permission_request);
  }
}
