/*
 * Concrete binding for the view login bottom sheet layout. The public constructor has mapBindings
 * collect the root into slot 0 and nine id-bearing views into slots 1 to 9 of a ten-slot array.
 * The private constructor passes those to the parent's fields, clears the root tag, records this
 * binding on the root and requests a first rebind. With no variables or observed fields, its only
 * state is a dirty flag guarded by the instance lock.
 */
package com.elmevik.anibearar.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elmevik.anibearar.R;

public class ViewLoginBottomSheetDialogBindingImpl extends ViewLoginBottomSheetDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each id's number is its index in the mapped array. Index 0 is reserved for the root.
        sViewsWithIds.put(R.id.info_text, 1);
        sViewsWithIds.put(R.id.login_button, 2);
        sViewsWithIds.put(R.id.signup_button, 3);
        sViewsWithIds.put(R.id.google_simple_login_button, 4);
        sViewsWithIds.put(R.id.line_simple_login_button, 5);
        sViewsWithIds.put(R.id.or, 6);
        sViewsWithIds.put(R.id.google_login_button, 7);
        sViewsWithIds.put(R.id.facebook_login_button, 8);
        sViewsWithIds.put(R.id.line_login_button, 9);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Starting at -1 means hasPendingBindings is true from construction until executeBindings
     * first runs.
     */
    private long mDirtyFlags = -1L;

    public ViewLoginBottomSheetDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: nine ids plus the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ViewLoginBottomSheetDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are reordered to the parent's field order. For example, facebook_login_button
        // in slot 8 is the first view argument, and signup_button in slot 3 is the last.
        super(bindingComponent, root, 0
            , (com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeImageView) bindings[8]
            , (com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeImageView) bindings[7]
            , (com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeButton) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeImageView) bindings[9]
            , (com.elmevik.anibearar.ui.widgets.line.LineLoginButton) bindings[5]
            , (com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeButton) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            );
        // This cast must match the layout's root element, a ConstraintLayout.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty flag and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Always set to 0x1, since a single flag covers the whole binding and nothing else
                // is tracked.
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
        // No variable fields exist, so any id returns true and nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so no change triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is all a rebind does here, after which hasPendingBindings returns
            // false.
            mDirtyFlags = 0;
        }
    }
}
