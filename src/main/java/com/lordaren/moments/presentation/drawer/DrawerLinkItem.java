/*
 * Drawer row holding a title and a URL string. DrawerAdapter underlines the title and passes the
 * link to its LinkClickListener on tap.
 */
package com.lordaren.moments.presentation.drawer;

import com.lordaren.moments.R;

public abstract class DrawerLinkItem implements DrawerItem {
    static DrawerLinkItem create(String title, String link) {
        return new AutoValue_DrawerLinkItem(title, link);
    }

    public abstract String getTitle();

    public abstract String getLink();

    @Override
    public int getLayoutResId() {
        return R.layout.drawer_link_item;
    }

}
