/*
 * Extends the base adapter so that a tap on a row hands that row's item to an optional listener,
 * which is wired once when each holder is created.
 */
package com.lordaren.moments.presentation.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class ClickableRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {

    private final OnItemClickListener<T> listener;

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    protected ClickableRecyclerAdapter(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBindingViewHolder(parent, viewType);
    }

    @Override
    public DataBindingViewHolder createBindingViewHolder(ViewGroup parent, int viewType) {
        DataBindingViewHolder holder = super.createBindingViewHolder(parent, viewType);
        // With a null listener, rows get no click handler at all.
        if (listener != null) {
            holder.itemView.setOnClickListener(view -> dispatchItemClick(holder, view));
        }
        return holder;
    }

    /**
     * The position is read at click time, so a holder that moved after creation reports its
     * current item. NO_POSITION means the holder is no longer tied to an item, so the tap is
     * dropped.
     */
    private void dispatchItemClick(DataBindingViewHolder holder, View view) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            final T item = getItem(holder.getAdapterPosition());
            listener.onItemClick(item);
        }
    }
}
