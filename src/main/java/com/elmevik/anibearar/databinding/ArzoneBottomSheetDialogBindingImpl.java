/*
 * Concrete binding for arzone_bottom_sheet_dialog: it maps the layout's views into an array of
 * slots and hands the cast views to the abstract parent. The public constructor runs mapBindings
 * first, and the private one assigns the fields and schedules a pass. With no variables,
 * mDirtyFlags only ever holds the invalidate-all bit, which invalidateAll sets and executeBindings
 * clears without touching a view.
 */
package com.elmevik.anibearar.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elmevik.anibearar.R;

/**
 * This layout declares no variables or observable fields, so a binding pass has nothing to
 * evaluate.
 */
public class ArzoneBottomSheetDialogBindingImpl extends ArzoneBottomSheetDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the LinearLayout root and slots 1 to 4 are the named views, hence 5 slots in
        // mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txt_info, 1);
        sViewsWithIds.put(R.id.btn_get_my_id, 2);
        sViewsWithIds.put(R.id.img_icon_event, 3);
        sViewsWithIds.put(R.id.btn_save_video, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Starting at -1 (every bit set) makes hasPendingBindings true from construction until the
     * first pass, even before invalidateAll narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;

    public ArzoneBottomSheetDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ArzoneBottomSheetDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index must match sViewsWithIds.
        super(bindingComponent, root, 0
            , (com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeButton) bindings[2]
            , (com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeButton) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Any tag left on the root by inflation is cleared here, and setRootTag then stores this
        // binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // mDirtyFlags is a long, whose writes are not guaranteed atomic, so each read and write in
        // these methods takes this lock.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Returns true for any variableId, although the layout declares no variable to set.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the bit is the whole pass, and no view is updated.
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): invalidate all
    flag mapping end*/
}
