/*
 * Concrete binding for the activity_permission_request screen. It resolves all views into an
 * 18-slot array, wraps the included action bar layout as a child binding, and ties the child's
 * rebinding to its own. Invalidation, pending-binding checks, the lifecycle owner and execution
 * are all forwarded to barContainer. A change notification from the child sets a dirty bit here,
 * and executing bindings clears the flags and then runs the child's pending bindings.
 */
package com.elmevik.anibearar.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.elmevik.anibearar.BR;
import com.elmevik.anibearar.R;

public class ActivityPermissionRequestBindingImpl extends ActivityPermissionRequestBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are 18 slots: 0 is the root RelativeLayout, 1 is the included action bar, and 2 to
        // 17 hold the views mapped by id below.
        sIncludes = new ViewDataBinding.IncludedLayouts(18);
        // Declares that the view at slot 0 includes actionbar_permission_request, and that its
        // binding goes into slot 1.
        sIncludes.setIncludes(0, 
            new String[] {"actionbar_permission_request"},
            new int[] {1},
            new int[] {R.layout.actionbar_permission_request});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.camera_container, 2);
        sViewsWithIds.put(R.id.camera_img, 3);
        sViewsWithIds.put(R.id.camera, 4);
        sViewsWithIds.put(R.id.camera_second, 5);
        sViewsWithIds.put(R.id.noti_agree_camera2, 6);
        sViewsWithIds.put(R.id.mic_container, 7);
        sViewsWithIds.put(R.id.mic_img, 8);
        sViewsWithIds.put(R.id.mic, 9);
        sViewsWithIds.put(R.id.mic_second, 10);
        sViewsWithIds.put(R.id.noti_agree_mic2, 11);
        sViewsWithIds.put(R.id.album_container, 12);
        sViewsWithIds.put(R.id.album_img, 13);
        sViewsWithIds.put(R.id.album, 14);
        sViewsWithIds.put(R.id.album_second, 15);
        sViewsWithIds.put(R.id.noti_agree_save2, 16);
        sViewsWithIds.put(R.id.request_button, 17);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityPermissionRequestBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private ActivityPermissionRequestBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is observed, the included binding, which onFieldChange handles as field
        // id 0. Slots are reordered here to match the alphabetical parameters; for example, slot
        // 14 (album) comes first.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[14]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[15]
            , (com.elmevik.anibearar.databinding.ActionbarPermissionRequestBinding) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[9]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[16]
            , (com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeButton) bindings[17]
            );
        // Registers barContainer as a child, so its changes reach onFieldChange and it rebinds
        // together with this binding.
        setContainedBinding(this.barContainer);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The root view's tag is cleared before setRootTag stores this binding on it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is this binding's own flag; it sits above the 0x1 bit reserved for
                // barContainer changes.
                mDirtyFlags = 0x2L;
        }
        // The child is invalidated too, so both rebind together.
        barContainer.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending here, even when this binding's own flags are
        // clear.
        if (barContainer.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so that the included layout observes the same lifecycle as the screen.
        this.barContainer.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBarContainer((com.elmevik.anibearar.databinding.ActionbarPermissionRequestBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBarContainer(com.elmevik.anibearar.databinding.ActionbarPermissionRequestBinding BarContainer, int fieldId) {
        // Only a change of all fields (BR._all) marks the child dirty; other field ids are ignored
        // and reported as not handled.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs the child's bindings after this binding's flags are cleared, so the child's pending
        // work executes along with the parent's.
        executeBindingsOn(barContainer);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): barContainer
    flag mapping end*/
}
