/*
 * Locates the five views of a dialog layout and hands them to DialogBindingBase as public fields.
 * These are a ScrollView root plus a title, a description, a checkbox and an OK button. The layout
 * has no variables, so a binding pass only clears the dirty flag and never writes to the views.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

public class DialogBinding extends DialogBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags = -1L;

    static {
        // Each id maps to a slot in the bindings array. Slot 0 is kept for the root, so numbering
        // starts at 1.
        sViewsWithIds.put(com.lordaren.moments.R.id.title, 1);
        sViewsWithIds.put(com.lordaren.moments.R.id.description, 2);
        sViewsWithIds.put(com.lordaren.moments.R.id.doNotShowCheckBox, 3);
        sViewsWithIds.put(com.lordaren.moments.R.id.okButton, 4);
    }

    public DialogBinding(DataBindingComponent bindingComponent, View root) {
        // Five slots: the root plus the four ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order. The description comes
        // from slot 2, the checkbox from 3, OK from 4, the ScrollView root from 0 and the title
        // from 1.
        super(bindingComponent, root, 0
            , (android.support.v7.widget.AppCompatTextView) bindings[2]
            , (android.support.v7.widget.AppCompatCheckBox) bindings[3]
            , (android.support.v7.widget.AppCompatTextView) bindings[4]
            , (android.widget.ScrollView) bindings[0]
            , (android.support.v7.widget.AppCompatTextView) bindings[1]
            );
        this.scrollView.setTag(null);
        setRootTag(root);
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
            // Resetting to 0 is the pass's only effect, and afterwards hasPendingBindings reports
            // false.
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
