/*
 * Gives each drawer row its layout resource id, which DrawerAdapter also uses as the view type.
 */
package com.lordaren.moments.presentation.drawer;

interface DrawerItem {
    int getLayoutResId();
}
