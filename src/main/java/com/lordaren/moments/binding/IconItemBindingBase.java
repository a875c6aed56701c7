/*
 * Keeps the DrawerActionItem that the icon row binding reads during each pass. The concrete class
 * assigns it through setViewModel.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class IconItemBindingBase extends ViewDataBinding {
    protected com.lordaren.moments.presentation.drawer.DrawerActionItem viewModel;

    protected IconItemBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        ) {
        super(bindingComponent, root, localFieldCount);
    }
}
