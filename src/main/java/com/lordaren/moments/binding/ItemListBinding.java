/*
 * Resolves the views of a list layout: a ConstraintLayout root, a title text and a RecyclerView.
 * The last two are exposed through ItemListBindingBase. There are no variables, so each pass only
 * clears the dirty flag, and this class never sets the list's content.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

public class ItemListBinding extends ItemListBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags = -1L;

    static {
        // Slot numbers start at 1 because the root takes slot 0.
        sViewsWithIds.put(com.lordaren.moments.R.id.title, 1);
        sViewsWithIds.put(com.lordaren.moments.R.id.itemsList, 2);
    }

    // views
    private final android.support.constraint.ConstraintLayout rootLayout;

    public ItemListBinding(DataBindingComponent bindingComponent, View root) {
        // Three slots: root, title and list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments go in base-constructor order: the list from slot 2, then the title from slot
        // 1.
        super(bindingComponent, root, 0
            , (android.support.v7.widget.RecyclerView) bindings[2]
            , (android.support.v7.widget.AppCompatTextView) bindings[1]
            );
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets bit 0x1 and queues a pass, so hasPendingBindings stays true until that pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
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
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            return variableSet;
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
            // Clearing the flag is the pass's only effect.
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
