/*
 * Exposes the list layout's RecyclerView and title as public final fields. The concrete binding's
 * constructor sets them once, so callers can work with the views directly.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class ItemListBindingBase extends ViewDataBinding {
    public final android.support.v7.widget.RecyclerView itemsList;
    public final android.support.v7.widget.AppCompatTextView title;

    protected ItemListBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        , android.support.v7.widget.RecyclerView itemsList
        , android.support.v7.widget.AppCompatTextView title
        ) {
        super(bindingComponent, root, localFieldCount);
        this.itemsList = itemsList;
        this.title = title;
    }
}
