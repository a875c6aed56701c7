/*
 * Caps a ConstraintLayout's height at a maximum read from styled attributes in the constructor. A
 * maximum of 0, the default, leaves measuring unchanged.
 */
package com.lordaren.moments.presentation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

public class MaxHeightConstraintLayout extends ConstraintLayout {

    private int maxHeight = 0;

    public MaxHeightConstraintLayout(Context context) {
        this(context, null);
    }

    public MaxHeightConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, com.lordaren.moments.Attrs.Styleable.MaxHeightConstraintLayout);
        maxHeight = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures normally first. When a cap is set, it measures again with exact specs at the
        // clamped height, so the children are laid out within it: content measuring 800 under a
        // cap of 500 is measured again at exactly 500, while 300 stays 300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (maxHeight > 0) {
            int measuredHeight = getMeasuredHeight();
            int measuredWidth = getMeasuredWidth();
            measuredHeight = Math.min(measuredHeight, maxHeight);
            // The width keeps its first measured value and is fixed with EXACTLY, so the second
            // pass cannot change it.
            int widthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            super.onMeasure(widthSpec, heightSpec);
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }
}
