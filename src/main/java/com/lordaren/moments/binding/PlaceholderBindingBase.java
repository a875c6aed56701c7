/*
 * Adds nothing to ViewDataBinding. It is a typed base for the placeholder binding and forwards its
 * constructor arguments unchanged.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class PlaceholderBindingBase extends ViewDataBinding {

    protected PlaceholderBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        ) {
        super(bindingComponent, root, localFieldCount);
    }
}
