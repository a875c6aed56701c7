/*
 * Row carrying the record lengths offered in the length dialog; the current choice lives in
 * SessionState, not in this item.
 */
package com.lordaren.moments.presentation.drawer;

import com.lordaren.moments.R;

import java.util.List;

public abstract class DrawerVideoLengthItem implements DrawerItem {
    public static DrawerVideoLengthItem create(List<Integer> lengths) {
        return new AutoValue_DrawerVideoLengthItem(lengths);
    }

    public abstract List<Integer> getLengths();

    @Override
    public int getLayoutResId() {
        return R.layout.drawer_video_length_item;
    }

}
