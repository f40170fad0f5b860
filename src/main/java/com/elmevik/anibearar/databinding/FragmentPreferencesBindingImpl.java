/*
 * Binds the preferences screen, where a language row and an auto-play row forward clicks to the
 * current PreferencesViewModel. Construction maps the view tree, creates one OnClickListener per
 * row with source ids 1 and 2, and requests a first pass; executeBindings installs those listeners
 * only on a pass with the invalidate-all bit set. Clicks arrive at _internalCallbackOnClick, which
 * reads mViewModel at click time, so replacing the view model later redirects clicks without
 * reattaching listeners. setViewModel sets bit 0, while executeBindings acts only on bit 1.
 */
package com.elmevik.anibearar.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elmevik.anibearar.R;

public class FragmentPreferencesBindingImpl extends FragmentPreferencesBinding implements com.elmevik.anibearar.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only id-bearing views without bound expressions are listed here. The two rows at slots 1
        // and 2, like the root at slot 0, are found by mapBindings through their layout tags, and
        // the constructor clears those tags.
        sViewsWithIds.put(R.id.language_text, 3);
        sViewsWithIds.put(R.id.divider, 4);
        sViewsWithIds.put(R.id.auto_play_text, 5);
        sViewsWithIds.put(R.id.divider2, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    /**
     * All bits start set until the constructor's invalidateAll narrows the value to 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentPreferencesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root, the two rows, then the four ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentPreferencesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[1]
            );
        this.layoutAutoPlay.setTag(null);
        this.layoutLanguage.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new com.elmevik.anibearar.generated.callback.OnClickListener(this, 2);
        mCallback2 = new com.elmevik.anibearar.generated.callback.OnClickListener(this, 1);
        // Must come after the listeners are created, because the pass it schedules attaches
        // mCallback2 and mCallback3.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 (0x2) stands for invalidate all and bit 0 (0x1) for viewModel.
                mDirtyFlags = 0x2L;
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
        // 3: viewModel
        if (3 == variableId) {
            setViewModel((com.elmevik.anibearar.viewmodels.PreferencesViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.elmevik.anibearar.viewmodels.PreferencesViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Sets the viewModel bit and notifies property 3 so observers of this binding learn of
            // the change; requestRebind then schedules executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.elmevik.anibearar.viewmodels.PreferencesViewModel viewModel = mViewModel;
        // Listeners are attached only when the invalidate-all bit is set, as on the first pass. A
        // later setViewModel sets only 0x1, so 0x1 & 0x2 = 0 skips this block; the callbacks still
        // reach the new view model because they read mViewModel on each click.
        if ((dirtyFlags & 0x2L) != 0) {
            this.layoutAutoPlay.setOnClickListener(mCallback3);
            this.layoutLanguage.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // If no view model is set, a click on either row does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.elmevik.anibearar.viewmodels.PreferencesViewModel viewModel = mViewModel;
                // Despite its name, this flag is true when viewModel is present.
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.locateToLanguage();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.elmevik.anibearar.viewmodels.PreferencesViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.locateToAutoPlay();
                }
                break;
            }
        }
    }
}
