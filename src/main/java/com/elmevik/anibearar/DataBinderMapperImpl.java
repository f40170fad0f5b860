/*
 * Turns layout resource ids into binding objects for thirteen layouts. getDataBinder first
 * translates an R.layout id into a small local id through INTERNAL_LAYOUT_ID_LOOKUP. It then
 * checks that the root view's tag is the expected "layout/<name>_0" string and constructs the
 * matching binding class. getLayoutId goes the other way, from tag string to R.layout id, through
 * InnerLayoutIdLookup, and convertBrIdToString maps BR ids to names. Both tag tables must list the
 * same thirteen layouts with identical tag strings, or a view that one of them accepts is rejected
 * by the other.
 */
package com.elmevik.anibearar;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elmevik.anibearar.databinding.ActionbarPermissionRequestBindingImpl;
import com.elmevik.anibearar.databinding.ActivityPermissionRequestBindingImpl;
import com.elmevik.anibearar.databinding.ArzoneBottomSheetDialogBindingImpl;
import com.elmevik.anibearar.databinding.ArzoneSocialLoginDialogBindingImpl;
import com.elmevik.anibearar.databinding.DialogSnapshotBindingImpl;
import com.elmevik.anibearar.databinding.FragmentAutoPlaySettingBindingImpl;
import com.elmevik.anibearar.databinding.FragmentLoginBindingImpl;
import com.elmevik.anibearar.databinding.FragmentPreferencesBindingImpl;
import com.elmevik.anibearar.databinding.ItemAutoPlaySettingBindingImpl;
import com.elmevik.anibearar.databinding.NewLoginBottomSheetDialogBindingImpl;
import com.elmevik.anibearar.databinding.ProgressDialogLayoutBindingImpl;
import com.elmevik.anibearar.databinding.SocialLoginDialogBindingImpl;
import com.elmevik.anibearar.databinding.ViewLoginBottomSheetDialogBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 can only
   * mean "not one of these layouts".
   */
  private static final int LAYOUT_ACTIONBARPERMISSIONREQUEST = 1;

  private static final int LAYOUT_ACTIVITYPERMISSIONREQUEST = 2;

  private static final int LAYOUT_ARZONEBOTTOMSHEETDIALOG = 3;

  private static final int LAYOUT_ARZONESOCIALLOGINDIALOG = 4;

  private static final int LAYOUT_DIALOGSNAPSHOT = 5;

  private static final int LAYOUT_FRAGMENTAUTOPLAYSETTING = 6;

  private static final int LAYOUT_FRAGMENTLOGIN = 7;

  private static final int LAYOUT_FRAGMENTPREFERENCES = 8;

  private static final int LAYOUT_ITEMAUTOPLAYSETTING = 9;

  private static final int LAYOUT_NEWLOGINBOTTOMSHEETDIALOG = 10;

  private static final int LAYOUT_PROGRESSDIALOGLAYOUT = 11;

  private static final int LAYOUT_SOCIALLOGINDIALOG = 12;

  private static final int LAYOUT_VIEWLOGINBOTTOMSHEETDIALOG = 13;

  /**
   * Keys are R.layout resource ids and values are the local ids above; the capacity of 13 matches
   * the thirteen entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    // Filled once when the class is initialized, before any getDataBinder call can read it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.actionbar_permission_request, LAYOUT_ACTIONBARPERMISSIONREQUEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_permission_request, LAYOUT_ACTIVITYPERMISSIONREQUEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.arzone_bottom_sheet_dialog, LAYOUT_ARZONEBOTTOMSHEETDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.arzone_social_login_dialog, LAYOUT_ARZONESOCIALLOGINDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_snapshot, LAYOUT_DIALOGSNAPSHOT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_auto_play_setting, LAYOUT_FRAGMENTAUTOPLAYSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_login, LAYOUT_FRAGMENTLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_preferences, LAYOUT_FRAGMENTPREFERENCES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_auto_play_setting, LAYOUT_ITEMAUTOPLAYSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_login_bottom_sheet_dialog, LAYOUT_NEWLOGINBOTTOMSHEETDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.progress_dialog_layout, LAYOUT_PROGRESSDIALOGLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.social_login_dialog, LAYOUT_SOCIALLOGINDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_login_bottom_sheet_dialog, LAYOUT_VIEWLOGINBOTTOMSHEETDIALOG);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An R.layout id that is absent from the table yields 0 here.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Layouts this mapper does not know skip all tag checks and fall through to the final null
    // return.
    if(localizedLayoutId > 0) {
      // The root view's tag records which layout variant the view came from, so a known layout
      // whose root has no tag is an error rather than a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag. For example, R.layout.dialog_snapshot maps to local id
      // 5, so the tag must equal "layout/dialog_snapshot_0". Any other tag throws an
      // IllegalArgumentException that includes the received value.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIONBARPERMISSIONREQUEST: {
          // The literal is the receiver of equals, so a tag that is not a String simply fails the
          // match instead of being cast.
          if("layout/actionbar_permission_request_0".equals(tag)) {
            return new ActionbarPermissionRequestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for actionbar_permission_request is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPERMISSIONREQUEST: {
          if("layout/activity_permission_request_0".equals(tag)) {
            return new ActivityPermissionRequestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_permission_request is invalid. Received: " + tag);
        }
        case  LAYOUT_ARZONEBOTTOMSHEETDIALOG: {
          if("layout/arzone_bottom_sheet_dialog_0".equals(tag)) {
            return new ArzoneBottomSheetDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for arzone_bottom_sheet_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_ARZONESOCIALLOGINDIALOG: {
          if("layout/arzone_social_login_dialog_0".equals(tag)) {
            return new ArzoneSocialLoginDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for arzone_social_login_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSNAPSHOT: {
          if("layout/dialog_snapshot_0".equals(tag)) {
            return new DialogSnapshotBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_snapshot is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAUTOPLAYSETTING: {
          if("layout/fragment_auto_play_setting_0".equals(tag)) {
            return new FragmentAutoPlaySettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_auto_play_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOGIN: {
          if("layout/fragment_login_0".equals(tag)) {
            return new FragmentLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPREFERENCES: {
          if("layout/fragment_preferences_0".equals(tag)) {
            return new FragmentPreferencesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_preferences is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMAUTOPLAYSETTING: {
          if("layout/item_auto_play_setting_0".equals(tag)) {
            return new ItemAutoPlaySettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_auto_play_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_NEWLOGINBOTTOMSHEETDIALOG: {
          if("layout/new_login_bottom_sheet_dialog_0".equals(tag)) {
            return new NewLoginBottomSheetDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for new_login_bottom_sheet_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_PROGRESSDIALOGLAYOUT: {
          if("layout/progress_dialog_layout_0".equals(tag)) {
            return new ProgressDialogLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for progress_dialog_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SOCIALLOGINDIALOG: {
          if("layout/social_login_dialog_0".equals(tag)) {
            return new SocialLoginDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for social_login_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWLOGINBOTTOMSHEETDIALOG: {
          if("layout/view_login_bottom_sheet_dialog_0".equals(tag)) {
            return new ViewLoginBottomSheetDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_login_bottom_sheet_dialog is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids missing from INTERNAL_LAYOUT_ID_LOOKUP, since every case either
    // returns or throws.
    return null;
  }

  /**
   * Multi-root variant. A null or empty array returns null, and the tag is read from the first
   * view only. The switch lists no cases, so even a known layout with a tagged first view ends at
   * the null return. A known layout whose first view has no tag still throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same value as an unknown tag, so callers see one "no layout"
    // result for both.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/fragment_login_0" yields R.layout.fragment_login. The null check is
    // needed because HashMap.get returns null for a missing key, and unboxing that null to int
    // would throw NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id outside 0 to 3, so unknown BR ids come back as null
    // rather than throwing.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Holds the single base-adapters mapper, so bindings registered there are resolvable alongside
    // the layouts listed here.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder class: the JVM initializes it, and fills sKeys, only on the first access to the
   * field. The keys match the constants in BR.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "actionListener");
      sKeys.put(2, "item");
      sKeys.put(3, "viewModel");
    }
  }

  /**
   * Keys are the same tag strings that getDataBinder compares against, and values are R.layout
   * ids; an entry added here needs a matching case and INTERNAL_LAYOUT_ID_LOOKUP entry.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      sKeys.put("layout/actionbar_permission_request_0", R.layout.actionbar_permission_request);
      sKeys.put("layout/activity_permission_request_0", R.layout.activity_permission_request);
      sKeys.put("layout/arzone_bottom_sheet_dialog_0", R.layout.arzone_bottom_sheet_dialog);
      sKeys.put("layout/arzone_social_login_dialog_0", R.layout.arzone_social_login_dialog);
      sKeys.put("layout/dialog_snapshot_0", R.layout.dialog_snapshot);
      sKeys.put("layout/fragment_auto_play_setting_0", R.layout.fragment_auto_play_setting);
      sKeys.put("layout/fragment_login_0", R.layout.fragment_login);
      sKeys.put("layout/fragment_preferences_0", R.layout.fragment_preferences);
      sKeys.put("layout/item_auto_play_setting_0", R.layout.item_auto_play_setting);
      sKeys.put("layout/new_login_bottom_sheet_dialog_0", R.layout.new_login_bottom_sheet_dialog);
      sKeys.put("layout/progress_dialog_layout_0", R.layout.progress_dialog_layout);
      sKeys.put("layout/social_login_dialog_0", R.layout.social_login_dialog);
      sKeys.put("layout/view_login_bottom_sheet_dialog_0", R.layout.view_login_bottom_sheet_dialog);
    }
  }
}
