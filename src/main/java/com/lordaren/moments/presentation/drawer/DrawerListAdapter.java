/*
 * Click-aware list adapter for the choice dialogs; every row uses the dialog_list_item layout, and
 * taps go to the listener given at construction.
 */
package com.lordaren.moments.presentation.drawer;

import com.lordaren.moments.R;
import com.lordaren.moments.presentation.recyclerview.ClickableRecyclerAdapter;

class DrawerListAdapter<T> extends ClickableRecyclerAdapter<T> {
    DrawerListAdapter(OnItemClickListener<T> listener) {
        super(listener);
    }

    @Override
    protected int getViewType(int position) {
        return R.layout.dialog_list_item;
    }
}
