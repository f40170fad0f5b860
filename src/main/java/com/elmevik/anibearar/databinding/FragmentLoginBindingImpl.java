/*
 * Concrete login binding that finds every view with an id in one pass over the tree and hands them
 * to the parent constructor. The static table sViewsWithIds gives each id a slot in the array
 * returned by mapBindings, and slot 0 holds the root ConstraintLayout. The private constructor
 * then reads the slots back in the order the parent's parameters need. With no variables or
 * observed fields, the dirty flags only record whether the first binding pass is still pending,
 * and executeBindings has nothing to set on the views.
 */
package com.elmevik.anibearar.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elmevik.anibearar.R;

public class FragmentLoginBindingImpl extends FragmentLoginBinding {

    /**
     * There are no included layouts, so mapBindings creates no nested bindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The ids take slots 1 to 21 in the order they are listed. Slot 0 is the root, which makes
        // the 22 slots passed to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(R.id.logo_image, 2);
        sViewsWithIds.put(R.id.email_container, 3);
        sViewsWithIds.put(R.id.image_container, 4);
        sViewsWithIds.put(R.id.image, 5);
        sViewsWithIds.put(R.id.divider, 6);
        sViewsWithIds.put(R.id.login_email_edit_text, 7);
        sViewsWithIds.put(R.id.email_hint_text, 8);
        sViewsWithIds.put(R.id.password_container, 9);
        sViewsWithIds.put(R.id.password_image_container, 10);
        sViewsWithIds.put(R.id.password_image, 11);
        sViewsWithIds.put(R.id.password_divider, 12);
        sViewsWithIds.put(R.id.login_password_edit_text, 13);
        sViewsWithIds.put(R.id.password_hint_text, 14);
        sViewsWithIds.put(R.id.login_button, 15);
        sViewsWithIds.put(R.id.check_box_container, 16);
        sViewsWithIds.put(R.id.auto_login_checkbox, 17);
        sViewsWithIds.put(R.id.auto_login_checkbox_text, 18);
        sViewsWithIds.put(R.id.signup_password_container, 19);
        sViewsWithIds.put(R.id.to_signup_button, 20);
        sViewsWithIds.put(R.id.to_password_find_button, 21);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * All bits start set, so hasPendingBindings reports true even before the constructor's
     * invalidateAll narrows the value to the one bit in use.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root once and puts each view found in sViewsWithIds at its slot in a
        // 22-element array. A slot whose id is missing from the tree stays null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private FragmentLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because nothing here is observed. Each argument is cast from
        // its slot; for example, autoLoginCheckbox comes from slot 17 because
        // R.id.auto_login_checkbox was put at 17 above.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[17]
            , (me.grantland.widget.AutofitTextView) bindings[18]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.RelativeLayout) bindings[16]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.RelativeLayout) bindings[3]
            , (me.grantland.widget.AutofitTextView) bindings[8]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.RelativeLayout) bindings[4]
            , (com.elmevik.anibearar.ui.widgets.alpha.AlphaChangeButton) bindings[15]
            , (com.elmevik.anibearar.ui.widgets.edittext.LoginEmailEditText) bindings[7]
            , (com.elmevik.anibearar.ui.widgets.edittext.PasswordEditText) bindings[13]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.ImageView) bindings[12]
            , (me.grantland.widget.AutofitTextView) bindings[14]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[19]
            , (me.grantland.widget.AutofitTextView) bindings[21]
            , (android.widget.TextView) bindings[20]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the tag removes the layout marker left on the root view, and setRootTag then
        // records this binding on root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the pending bit and schedules a pass, so executeBindings runs once after
        // construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag; see the flag mapping at the end.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value means a requested pass has not yet been consumed by
            // executeBindings.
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
        // No observable fields are registered, so there is no change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags under the lock marks the pending pass as done; there are no bound
            // expressions to evaluate.
            mDirtyFlags = 0;
        }
    }
        /* flag mapping
            flag 0 (0x1L): invalidate all
        flag mapping end*/
}
