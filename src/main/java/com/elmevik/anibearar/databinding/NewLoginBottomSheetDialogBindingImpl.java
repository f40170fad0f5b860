/*
 * Concrete binding for the new login bottom sheet layout. It gathers the layout's views into an
 * array in one pass and hands them to the parent's fields. After that it tracks only a dirty flag,
 * because it binds no variables and observes no fields. The public constructor runs mapBindings.
 * The private one distributes the array, tags the root and schedules a first rebind. Later rebinds
 * just clear the flag under the instance lock.
 */
package com.elmevik.anibearar.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elmevik.anibearar.R;

public class NewLoginBottomSheetDialogBindingImpl extends NewLoginBottomSheetDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id gets a fixed slot in the array filled by mapBindings. Slot 0 is kept for the
        // root, so the eleven ids take slots 1 to 11.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.info_text, 1);
        sViewsWithIds.put(R.id.google_simple_login_button, 2);
        sViewsWithIds.put(R.id.google_login_button, 3);
        sViewsWithIds.put(R.id.facebook_simple_login_button, 4);
        sViewsWithIds.put(R.id.facebook_login_button, 5);
        sViewsWithIds.put(R.id.line_simple_login_button, 6);
        sViewsWithIds.put(R.id.line_login_button, 7);
        sViewsWithIds.put(R.id.valdavo_simple_login_button, 8);
        sViewsWithIds.put(R.id.valdavo_login_button, 9);
        sViewsWithIds.put(R.id.popup_line, 10);
        sViewsWithIds.put(R.id.bottom_text, 11);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Starts at -1 so hasPendingBindings reports work before the first executeBindings. After
     * that, 0x1 is the only value invalidateAll sets.
     */
    private long mDirtyFlags = -1L;

    public NewLoginBottomSheetDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the array size: eleven id slots plus slot 0 for the root view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private NewLoginBottomSheetDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's field order, not slot order. For example,
        // valdavo_login_button sits in slot 9 yet is the first view argument, so renumbering a
        // slot above means changing the matching index here.
        super(bindingComponent, root, 0
            , (com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeButton) bindings[9]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeButton) bindings[5]
            , (android.widget.FrameLayout) bindings[4]
            , (com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeButton) bindings[3]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (com.elmevik.anibearar.ui.widgets.line.LineLoginButton) bindings[7]
            , (android.widget.FrameLayout) bindings[6]
            , (android.view.View) bindings[10]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag, and setRootTag then records this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock keeps this write from interleaving with executeBindings clearing the flag on
        // another thread.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Asks the base class to schedule executeBindings. With nothing to bind, that run only
        // resets the flag.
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flag is the whole rebind. hasPendingBindings then returns false until the
        // next invalidateAll.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
