/*
 * Field-less row for the dark theme switch; DrawerAdapter reads and writes its state through
 * SessionState.
 */
package com.lordaren.moments.presentation.drawer;

import com.lordaren.moments.R;

public abstract class DrawerThemeItem implements DrawerItem {
    public static DrawerThemeItem create() {
        return new AutoValue_DrawerThemeItem();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.drawer_theme_item;
    }
}
