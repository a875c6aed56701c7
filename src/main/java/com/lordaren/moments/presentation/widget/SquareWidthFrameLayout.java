package com.lordaren.moments.presentation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareWidthFrameLayout extends FrameLayout {

    public SquareWidthFrameLayout(Context context) {
        super(context);
    }

    public SquareWidthFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareWidthFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // The square's side is the measured width. The width spec measures both sides, so the
        // children are measured for the square.
        final int parentWidth = getMeasuredWidth();
        setMeasuredDimension(parentWidth, parentWidth);
    }
}
