/*
 * Wraps a data binding as a RecyclerView holder: it inflates a layout by resource id and pushes
 * one data object into the layout's bound variable.
 */
package com.lordaren.moments.presentation.recyclerview;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class DataBindingViewHolder extends RecyclerView.ViewHolder {

    public final ViewDataBinding binding;

    protected DataBindingViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;

    }

    public static DataBindingViewHolder create(LayoutInflater inflater, ViewGroup parent, int layoutResId) {
        // attachToParent is false because the RecyclerView adds the item view itself.
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, layoutResId, parent, false);
        return new DataBindingViewHolder(binding);
    }


    public void bind(Object data) {
        // 1 is the id of the layout's bound data variable
        binding.setVariable(1, data);
        // Applies the value at once instead of on the next frame, so the row already shows the new
        // item when it is laid out.
        binding.executePendingBindings();
    }

}
