/*
 * Finds the main screen's views and passes them to its base class as typed references. They
 * include a DrawerLayout root, a SurfaceView, labels, image buttons, a progress bar and
 * containers. No variables are bound: setVariable stores nothing, and executeBindings only clears
 * the dirty flag. The lookup happens once, in the constructor.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.lordaren.moments.R;

public class MainScreenBinding extends RecordBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags = -1L;

    static {
        // Ids are numbered 1 to 19 in order. Each number is a slot in the bindings array, with 0
        // left for the root.
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.surfaceView, 2);
        sViewsWithIds.put(R.id.fpsLabel, 3);
        sViewsWithIds.put(R.id.frameTitle, 4);
        sViewsWithIds.put(R.id.fragmentContainer, 5);
        sViewsWithIds.put(R.id.settings, 6);
        sViewsWithIds.put(R.id.pickImage, 7);
        sViewsWithIds.put(R.id.navigationButton, 8);
        sViewsWithIds.put(R.id.recordButton, 9);
        sViewsWithIds.put(R.id.switchModeArrows, 10);
        sViewsWithIds.put(R.id.switchMode, 11);
        sViewsWithIds.put(R.id.importAudio, 12);
        sViewsWithIds.put(R.id.actionButton, 13);
        sViewsWithIds.put(R.id.backgroundEffect, 14);
        sViewsWithIds.put(R.id.objectsButton, 15);
        sViewsWithIds.put(R.id.actionFastScreenshot, 16);
        sViewsWithIds.put(R.id.shadow, 17);
        sViewsWithIds.put(R.id.progressBar, 18);
        sViewsWithIds.put(R.id.drawerContainer, 19);
    }

    public MainScreenBinding(DataBindingComponent bindingComponent, View root) {
        // Twenty slots: the 19 ids plus the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private MainScreenBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each argument is cast by slot to its view type; for example, slot 13 (actionButton)
        // becomes an ImageView and slot 9 (recordButton) a RecordButton. A slot holding a view of
        // another type fails here with ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[14]
            , (android.support.constraint.ConstraintLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[19]
            , (android.support.v4.widget.DrawerLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ProgressBar) bindings[18]
            , (com.lordaren.moments.presentation.RecordButton) bindings[9]
            , (android.widget.ImageView) bindings[6]
            , (android.view.View) bindings[17]
            , (android.view.SurfaceView) bindings[2]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[10]
            );
        // Slot 0, the root, is the DrawerLayout, and it is the only view whose tag is cleared
        // here.
        this.drawerLayout.setTag(null);
        setRootTag(root);
        // Marks bit 0x1 and queues a pass, so hasPendingBindings reports true until that pass
        // runs.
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
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Resetting the flag is this pass's only work.
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }
}
