package com.lordaren.moments.presentation.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image view that shows a frame as its foreground drawable (setForeground) when selected.
 */
public class FrameView extends AppCompatImageView {

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
