/*
 * Binds a drawer action row to a DrawerActionItem. A FrameLayout root holds an ImageView for the
 * icon and a TextView for the title. setViewModel stores the item and sets dirty bit 0x1, and
 * invalidateAll sets 0x2. executeBindings takes and clears those bits under the object's lock; if
 * either bit is set, it pushes the item's icon and title into the two views.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

public class IconItemBinding extends IconItemBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags = -1L;

    // views
    private final android.widget.FrameLayout rootLayout;
    private final android.widget.ImageView iconView;
    private final android.widget.TextView titleText;

    public IconItemBinding(DataBindingComponent bindingComponent, View root) {
        // Three slots, found without an id map: root 0, icon 1, title 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private IconItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.iconView = (android.widget.ImageView) bindings[1];
        this.iconView.setTag(null);
        this.titleText = (android.widget.TextView) bindings[2];
        this.titleText.setTag(null);
        setRootTag(root);
        // Queues the first pass. With no item set yet, that pass hands null to both adapters.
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
        // Only id 1 is accepted, and other ids return false. A value that is not a
        // DrawerActionItem throws in the cast.
        if (1 == variableId) {
            setViewModel((com.lordaren.moments.presentation.drawer.DrawerActionItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(com.lordaren.moments.presentation.drawer.DrawerActionItem ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // OR keeps any bit already pending, so a set before the first pass leaves 0x3.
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
        com.lordaren.moments.presentation.drawer.DrawerActionItem viewModel = this.viewModel;
        java.lang.String viewModelTitle = null;
        android.graphics.drawable.Drawable viewModelIcon = null;

        // The 0x3 mask covers both bits. Either a newly set item (0x1) or a full refresh (0x2)
        // re-reads the item, and a null item leaves both values null.
        if ((dirtyFlags & 0x3L) != 0) {



                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                    // read viewModel.icon
                    viewModelIcon = viewModel.getIcon();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Icon and title are written together even when only one changed, because a single bit
            // covers the whole item.
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.iconView, viewModelIcon);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelTitle);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
