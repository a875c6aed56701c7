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
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The square's side is the measured height. The width spec only affects the first pass,
        // and children are not measured again.
        final int parentHeight = getMeasuredHeight();
        setMeasuredDimension(parentHeight, parentHeight);
    }
}
