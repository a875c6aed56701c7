/*
 * Field-less separator row drawn with the drawer_divider_item layout and given no click handling.
 */
package com.lordaren.moments.presentation.drawer;

import com.lordaren.moments.R;

public abstract class DrawerDividerItem implements DrawerItem {
    public static DrawerDividerItem create() {
        return new AutoValue_DrawerDividerItem();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.drawer_divider_item;
    }
}
