/*
 * Binds a drawer link row to a DrawerLinkItem: a FrameLayout root wraps a TextView that shows the
 * item's title. The TextView is public through TitleBindingBase, and setViewModel stores the item.
 * executeBindings writes the title whenever bit 0x1 (item set) or bit 0x2 (full refresh) is
 * pending.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

public class TitleBinding extends TitleBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags = -1L;

    // views
    private final android.widget.FrameLayout rootLayout;

    public TitleBinding(DataBindingComponent bindingComponent, View root) {
        // Two slots: the root at 0 and the text at 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private TitleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        // text is the base field, which super has already assigned from slot 1.
        this.text.setTag(null);
        setRootTag(root);
        // The first pass runs before any item is set and writes a null title.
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
        // Id 1 is the only accepted variable. A value that is not a DrawerLinkItem throws in the
        // cast.
        if (1 == variableId) {
            setViewModel((com.lordaren.moments.presentation.drawer.DrawerLinkItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(com.lordaren.moments.presentation.drawer.DrawerLinkItem ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // OR rather than assignment, so a pending 0x2 survives and the next pass sees 0x3.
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
        com.lordaren.moments.presentation.drawer.DrawerLinkItem viewModel = this.viewModel;

        // Both bits lead to the same read. With a null item the title stays null, and null is what
        // the adapter receives.
        if ((dirtyFlags & 0x3L) != 0) {



                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.text, viewModelTitle);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
