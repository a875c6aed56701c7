/*
 * Header row carrying a title, shown with the drawer_section_item layout; DrawerAdapter gives it
 * no click handling.
 */
package com.lordaren.moments.presentation.drawer;

import com.lordaren.moments.R;

public abstract class DrawerSectionItem implements DrawerItem {
    static DrawerSectionItem create(String title) {
        return new AutoValue_DrawerSectionItem(title);
    }

    public abstract String getTitle();

    @Override
    public int getLayoutResId() {
        return R.layout.drawer_section_item;
    }

}
