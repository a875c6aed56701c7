/*
 * Drawer row that runs a Runnable when tapped, shown with a title and icon in the simple item
 * layout.
 */
package com.lordaren.moments.presentation.drawer;

import android.graphics.drawable.Drawable;

import com.lordaren.moments.R;

public abstract class DrawerActionItem implements DrawerItem {
    /**
     * Package-private factory; the constructor it calls throws on any null argument.
     */
    static DrawerActionItem create(String title, Drawable icon, Runnable action) {
        return new AutoValue_DrawerActionItem(title, icon, action);
    }

    public abstract String getTitle();

    public abstract Drawable getIcon();

    public abstract Runnable getAction();

    @Override
    public int getLayoutResId() {
        return R.layout.drawer_simple_item;
    }

}
