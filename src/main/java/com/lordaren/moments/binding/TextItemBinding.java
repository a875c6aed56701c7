/*
 * Binds a drawer section header to a DrawerSectionItem, writing its title into the single TextView
 * that is also the root. setViewModel stores the item and sets bit 0x1, and invalidateAll sets
 * 0x2. executeBindings takes a snapshot of those bits and clears them under the object's lock,
 * then reads the title.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

public class TextItemBinding extends TextItemBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags = -1L;

    // views
    private final android.widget.TextView textView;

    public TextItemBinding(DataBindingComponent bindingComponent, View root) {
        // One slot: the TextView root at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private TextItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.textView = (android.widget.TextView) bindings[0];
        this.textView.setTag(null);
        setRootTag(root);
        // The first pass runs with no item set, so the text receives null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 1 sets the item; other ids return false and change nothing.
        if (1 == variableId) {
            setViewModel((com.lordaren.moments.presentation.drawer.DrawerSectionItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(com.lordaren.moments.presentation.drawer.DrawerSectionItem ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // OR keeps a pending refresh bit, so setting an item before the first pass leaves 0x3.
            mDirtyFlags |= 0x1L;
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
        java.lang.String viewModelTitle = null;
        com.lordaren.moments.presentation.drawer.DrawerSectionItem viewModel = this.viewModel;

        // Example: a snapshot of 0x1, 0x2 or 0x3 passes the 0x3 mask, so any pending bit re-reads
        // the title. A null item leaves the title null.
        if ((dirtyFlags & 0x3L) != 0) {



                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The adapter receives the title as read, null included.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.textView, viewModelTitle);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
