/*
 * Holds final, public references to the dialog's views so callers can reach them by name. The
 * concrete binding resolves each view and passes it into the constructor once.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class DialogBindingBase extends ViewDataBinding {
    public final android.support.v7.widget.AppCompatTextView description;
    public final android.support.v7.widget.AppCompatCheckBox doNotShowCheckBox;
    public final android.support.v7.widget.AppCompatTextView okButton;
    public final android.widget.ScrollView scrollView;
    public final android.support.v7.widget.AppCompatTextView title;

    protected DialogBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        , android.support.v7.widget.AppCompatTextView description
        , android.support.v7.widget.AppCompatCheckBox doNotShowCheckBox
        , android.support.v7.widget.AppCompatTextView okButton
        , android.widget.ScrollView scrollView
        , android.support.v7.widget.AppCompatTextView title
        ) {
        // localFieldCount goes to ViewDataBinding. The concrete binding passes 0, because it
        // observes no fields.
        super(bindingComponent, root, localFieldCount);
        this.description = description;
        this.doNotShowCheckBox = doNotShowCheckBox;
        this.okButton = okButton;
        this.scrollView = scrollView;
        this.title = title;
    }
}
