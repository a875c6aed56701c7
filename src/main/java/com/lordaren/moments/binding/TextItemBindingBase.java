/*
 * Holds the DrawerSectionItem that the section header binding reads on each pass. setViewModel in
 * the concrete class assigns it.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class TextItemBindingBase extends ViewDataBinding {
    protected com.lordaren.moments.presentation.drawer.DrawerSectionItem viewModel;

    protected TextItemBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        ) {
        super(bindingComponent, root, localFieldCount);
    }
}
