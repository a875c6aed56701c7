/*
 * Exposes the privacy policy screen's RecyclerView and TextView as public final fields. They are
 * assigned once in the constructor so callers can reach them by name.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class PrivacyPolicyBindingBase extends ViewDataBinding {
    public final android.support.v7.widget.RecyclerView list;
    public final android.widget.TextView privacyPolicy;

    protected PrivacyPolicyBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
        , android.support.v7.widget.RecyclerView list
        , android.widget.TextView privacyPolicy
        ) {
        super(bindingComponent, root, localFieldCount);
        this.list = list;
        this.privacyPolicy = privacyPolicy;
    }
}
