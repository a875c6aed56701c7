/*
 * Base for choice-dialog rows: subclasses give a title from a Context, and this class keeps a
 * selected flag, false until set.
 */
package com.lordaren.moments.presentation.drawer;

import android.content.Context;

public abstract class DialogOption {
    private boolean selected;

    public abstract String getTitle(Context context);

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }
}
