/*
 * Feeds AudioItem rows to a RecyclerView through BaseRecyclerAdapter, which holds the shared items
 * list and builds data-binding view holders. Each holder gets a click listener that looks up the
 * row's adapter position at tap time and hands that item to the OnTrackClickListener given at
 * construction. Items can be appended one at a time, replaced all at once, or reordered by title
 * with sortItems. Each change ends with the matching notify call so the RecyclerView redraws.
 */
package com.lordaren.moments.presentation.audio.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lordaren.moments.presentation.recyclerview.BaseRecyclerAdapter;
import com.lordaren.moments.presentation.recyclerview.DataBindingViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioListAdapter extends BaseRecyclerAdapter {

    private final OnTrackClickListener listener;
    private boolean clickEnabled = true;

    public AudioListAdapter(List<AudioItem> audioItems,
                            OnTrackClickListener listener) {
        super(audioItems);
        // The listener is checked once here, so onItemClicked can call it without a null check.
        if (listener == null) {
            throw new NullPointerException("OnTrackClickListener cannot be null");
        }
        this.listener = listener;
    }

    /**
     * Orders by title, not path. A null title on the first item throws a
     * NullPointerException.
     */
    private static int compareByTitle(AudioItem item1,
                                      AudioItem item2) {
        return item1.title.compareTo(item2.title);
    }

    private void onItemClicked(DataBindingViewHolder holder, View view) {
        // While clickEnabled is false, taps are ignored and the listener is not called.
        if (!clickEnabled) {
            return;
        }

        // The position is read when the tap happens rather than when the holder was bound, so the
        // item still matches after inserts or a sort.
        AudioItem item = (AudioItem) getItem(holder.getAdapterPosition());
        listener.onTrackClicked(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBindingViewHolder(parent, viewType);
    }

    public void addAudioItem(AudioItem item) {
        items.add(item);
        // New items always go to the end, so the inserted position is the last index; for example,
        // adding to a list of 3 notifies position 3.
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public void add(Object item) {
        addAudioItem((AudioItem) item);
    }

    @Override
    public void addAll(List l) {
        // Unlike add, this replaces the whole list instead of appending, then redraws every row.
        items.clear();
        items.addAll(l);
        notifyDataSetChanged();
    }

    @Override
    public DataBindingViewHolder createBindingViewHolder(ViewGroup parent, int viewType) {
        DataBindingViewHolder holder = super.createBindingViewHolder(parent, viewType);
        // The lambda captures the holder, not a position, so one listener per holder stays correct
        // when the holder is rebound to another row.
        View.OnClickListener listener = (View view) -> {
            onItemClicked(holder, view);
        };
        holder.itemView.setOnClickListener(listener);
        return holder;
    }

    @Override
    protected int getViewType(int position) {
        // The layout id doubles as the view type, so createBindingViewHolder receives the layout
        // to inflate.
        return ((AudioItem) getItem(position)).getLayoutId();
    }

    /**
     * Sorts a copy and swaps it in, so items ends up as an ArrayList whatever list was passed in.
     * Collections.sort is stable, so equal titles keep their order.
     */
    public void sortItems() {
        //turn to ArrayList to sort in place
        ArrayList<AudioItem> l = new ArrayList<>(items);
        Collections.sort(l, (AudioItem l1, AudioItem l2) -> {
            return compareByTitle(l1, l2);
        });

        items = l;

        notifyDataSetChanged();
    }

    public interface OnTrackClickListener {

        void onTrackClicked(AudioItem item);

    }
}
