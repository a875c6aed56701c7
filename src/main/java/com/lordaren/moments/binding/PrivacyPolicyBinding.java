/*
 * Resolves a privacy policy layout: a ConstraintLayout root, a RecyclerView and a TextView. The
 * last two are handed to PrivacyPolicyBindingBase as public fields. There are no variables, so a
 * pass does nothing but clear the dirty flag.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

public class PrivacyPolicyBinding extends PrivacyPolicyBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags = -1L;

    static {
        // list takes slot 1 and privacy_policy takes slot 2; slot 0 is the root.
        sViewsWithIds.put(com.lordaren.moments.R.id.list, 1);
        sViewsWithIds.put(com.lordaren.moments.R.id.privacy_policy, 2);
    }

    // views
    private final android.support.constraint.ConstraintLayout rootLayout;

    public PrivacyPolicyBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private PrivacyPolicyBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The list comes from slot 1 and the text from slot 2, matching the id map. A view of
        // another type in either slot throws in the cast.
        super(bindingComponent, root, 0
            , (android.support.v7.widget.RecyclerView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets bit 0x1 and queues a pass, so hasPendingBindings reports true until that pass runs.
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
            // Resetting to 0 is this pass's only effect.
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
