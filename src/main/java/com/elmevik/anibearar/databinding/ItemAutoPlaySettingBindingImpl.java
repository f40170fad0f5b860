/*
 * Binds one auto-play setting row. The item's title and selected state drive the title text and
 * the look of the title and radio image, and a click on the row reports the item's position to the
 * action listener. Setters record which value changed in mDirtyFlags and schedule a rebind;
 * executeBindings consumes the flags and updates only the views tied to the set bits. The click
 * listener is built once in the constructor and attached on the first pass. It reads mItem and
 * mActionListener at click time, so both can change without reattaching it.
 */
package com.elmevik.anibearar.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemAutoPlaySettingBindingImpl extends ItemAutoPlaySettingBinding implements com.elmevik.anibearar.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Every view here carries a bound expression, so no id table is needed; mapBindings finds
        // all three views through their layout tags.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ItemAutoPlaySettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: slot 0 is the root, which is languageItemLayout itself, slot 1 is the radio
        // image and slot 2 is the title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemAutoPlaySettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            );
        this.itemTitle.setTag(null);
        this.languageItemLayout.setTag(null);
        this.radioImage.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.elmevik.anibearar.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 means invalidate all, 0x1 the item and 0x2 the actionListener.
                mDirtyFlags = 0x4L;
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
        // 2: item, 1: actionListener
        if (2 == variableId) {
            setItem((com.elmevik.anibearar.models.AutoPlaySettingItem) variable);
        }
        else if (1 == variableId) {
            setActionListener((com.elmevik.anibearar.interfaces.AutoPlayItemActionListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.elmevik.anibearar.models.AutoPlaySettingItem Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setActionListener(@Nullable com.elmevik.anibearar.interfaces.AutoPlayItemActionListener ActionListener) {
        this.mActionListener = ActionListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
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
        com.elmevik.anibearar.models.AutoPlaySettingItem item = mItem;
        com.elmevik.anibearar.interfaces.AutoPlayItemActionListener actionListener = mActionListener;

        java.lang.String itemTitleText = null;
        boolean itemJavaLangObjectNull = false;
        boolean itemSelected = false;

        // 0x5 combines the item bit and invalidate all, so a new item or the first pass reloads
        // the title and selection, while a listener change alone (0x2 & 0x5 = 0) skips it.
        // Example: after setItem, dirtyFlags is 0x1, and 0x1 & 0x5 = 0x1, so the views refresh.
        if ((dirtyFlags & 0x5L) != 0) {
            itemJavaLangObjectNull = (item) != (null);
            // With a null item, the title stays null and the selection false, so the row is
            // cleared instead of keeping its old values.
            if (itemJavaLangObjectNull) {
                itemTitleText = item.getTitle();
                itemSelected = item.isSelected();
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemTitle, itemTitleText);
            // The title and the radio image receive the same selected value, so they change
            // together.
            com.elmevik.anibearar.binds.AdapterBindingsKt.setView(this.itemTitle, itemSelected);
            com.elmevik.anibearar.binds.AdapterBindingsKt.setView(this.radioImage, itemSelected);
        }
        // Attaching the listener is needed only on the first pass, because the callback reads the
        // current fields itself.
        if ((dirtyFlags & 0x4L) != 0) {
            this.languageItemLayout.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.elmevik.anibearar.models.AutoPlaySettingItem item = mItem;
        com.elmevik.anibearar.interfaces.AutoPlayItemActionListener actionListener = mActionListener;
        boolean actionListenerJavaLangObjectNull = (actionListener) != (null);
        // A click is dropped unless both the listener and the item are present; the position comes
        // from the item at the moment of the click.
        if (actionListenerJavaLangObjectNull) {
            boolean itemJavaLangObjectNull = (item) != (null);
            if (itemJavaLangObjectNull) {
                actionListener.onClicked(item.getPosition());
            }
        }
    }
        /* flag mapping
            flag 0 (0x1L): item
            flag 1 (0x2L): actionListener
            flag 2 (0x4L): invalidate all
        flag mapping end*/
}
