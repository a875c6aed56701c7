/*
 * Holds the DialogOption that the checkable row binding reads on each pass. Only the concrete
 * class assigns it, through setViewModel.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class CheckableItemBindingBase extends ViewDataBinding {
    protected com.lordaren.moments.presentation.drawer.DialogOption viewModel;

    protected CheckableItemBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        ) {
        super(bindingComponent, root, localFieldCount);
    }
}
