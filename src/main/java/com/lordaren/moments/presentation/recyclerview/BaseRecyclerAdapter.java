/*
 * Supplies a RecyclerView adapter that keeps its items in a list and shows each one through a
 * data-bound view holder. Subclasses map each position to a layout in getViewType.
 * onCreateViewHolder inflates that layout through createBindingViewHolder, and onBindViewHolder
 * hands getItem(position) to the holder's bind.
 */
package com.lordaren.moments.presentation.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The view type from getViewType is passed to createBindingViewHolder as a layout resource id.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    /**
     * Created from the first parent's context on the first holder and reused for every later one.
     */
    protected LayoutInflater inflater;
    protected List<T> items;

    protected abstract int getViewType(int position);

    public BaseRecyclerAdapter() {
        this.items = new ArrayList<>();
    }

    public BaseRecyclerAdapter(List<T> items) {
        // Keeps the given list itself, not a copy. A null list makes getItemCount() throw.
        this.items = items;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        return getViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBindingViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds only for holders created by createBindingViewHolder.
        bindViewHolder((DataBindingViewHolder) holder, position);
    }

    public void bindViewHolder(DataBindingViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    /**
     * Changes only the list and calls no notify method, so the caller must tell the RecyclerView
     * about the change.
     */
    public void add(T item) {
        items.add(item);
    }

    public void addAll(List<? extends T> newItems) {
        items.addAll(newItems);
    }

    public int indexOf(T item) {
        return items.indexOf(item);


    }

    /**
     * Returns null instead of throwing for an out-of-range position: with 3 items, positions 0 to
     * 2 return items, while 3 or -1 return null.
     */
    public T getItem(int position) {
        if (position >= 0 && position <= getItemCount() - 1) {
            return items.get(position);
        }
        return null;
    }

    public DataBindingViewHolder createBindingViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return DataBindingViewHolder.create(inflater, parent, viewType);
    }
}
