/*
 * Binds one checkable list row to a DialogOption. The view is a single AppCompatCheckedTextView,
 * which is also the root. setViewModel stores the option and sets dirty bit 0x1, and invalidateAll
 * sets bit 0x2. Later, executeBindings takes a snapshot of those bits under the object's lock and
 * copies the option's selected state and title onto the view.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

public class CheckableItemBinding extends CheckableItemBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Starts with every bit set, but the constructor's call to invalidateAll replaces it with 0x2
     * before any binding pass can run.
     */
    private long mDirtyFlags = -1L;

    // views
    private final android.support.v7.widget.AppCompatCheckedTextView checkedTextView;

    public CheckableItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the view count; with no id map, the root alone fills slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private CheckableItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.checkedTextView = (android.support.v7.widget.AppCompatCheckedTextView) bindings[0];
        this.checkedTextView.setTag(null);
        setRootTag(root);
        // Queues the first pass. Until an option is set, that pass unchecks the view and hands a
        // null title to setText.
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
        // Id 1 is the only variable this row accepts. Any other id returns false and leaves the
        // option untouched, and a value of another type throws in the cast.
        if (1 == variableId) {
            setViewModel((com.lordaren.moments.presentation.drawer.DialogOption) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(com.lordaren.moments.presentation.drawer.DialogOption ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // OR keeps a pending 0x2 from invalidateAll, so setting an option before the first
            // pass leaves 0x3.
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
            // The snapshot and the reset happen under one lock. A setter racing with this pass
            // either lands in the snapshot or sets a bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelSelected = false;
        com.lordaren.moments.presentation.drawer.DialogOption viewModel = this.viewModel;
        java.lang.String viewModelTitle = null;

        // Example: after construction plus setViewModel the snapshot is 0x3, and 0x3 & 0x3 is
        // nonzero. A snapshot of 0 skips both the reads and the writes.
        if ((dirtyFlags & 0x3L) != 0) {



                if (viewModel != null) {
                    // read viewModel.selected
                    viewModelSelected = viewModel.getSelected();


                    // The title is resolved with the root view's Context on each pass.
                    viewModelTitle = viewModel.getTitle(getRoot().getContext());
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.checkedTextView.setChecked(viewModelSelected);
            // The title goes to setText even when it is null.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.checkedTextView, viewModelTitle);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
