/*
 * Wraps LinearLayoutManager so scrolling can be switched off at runtime without changing
 * orientation, layout or adapter. Each constructor only forwards to the superclass.
 */
package com.lordaren.moments.presentation.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

/**
 * LinearLayoutManager with a scroll switch. While it is off, canScrollHorizontally() and canScrollVertically() return false whatever the
 * superclass says.
 */
public class DisableableLayoutManager extends LinearLayoutManager {


    /**
     * Starts true, so the manager scrolls like a plain LinearLayoutManager until
     * setScrollEnabled(false) is called.
     */
    private boolean scrollEnabled = true;

    public DisableableLayoutManager(Context context) {
        super(context);
    }

    public DisableableLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public DisableableLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Requests no relayout. The RecyclerView sees the new value the next time it asks whether it
     * can scroll.
     */
    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
