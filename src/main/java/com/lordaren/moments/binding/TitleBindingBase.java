/*
 * Exposes the title row's TextView publicly and keeps the DrawerLinkItem for the concrete binding.
 * The view is assigned in this constructor, and the item through setViewModel.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class TitleBindingBase extends ViewDataBinding {
    public final android.widget.TextView text;
    protected com.lordaren.moments.presentation.drawer.DrawerLinkItem viewModel;

    protected TitleBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        , android.widget.TextView text
        ) {
        super(bindingComponent, root, localFieldCount);
        this.text = text;
    }
}
