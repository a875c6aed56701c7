/*
 * Caps a RecyclerView's measured height at a maximum from styled attributes, and leaves it
 * unchanged when the maximum is 0, the default.
 */
package com.lordaren.moments.presentation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MaxHeightRecyclerView extends RecyclerView {

    private int maxHeight = 0;

    public MaxHeightRecyclerView(Context context) {
        this(context, null);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, com.lordaren.moments.Attrs.Styleable.MaxHeightRecyclerView);
        maxHeight = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Clamps only the view's own measured height; the children are not measured again. With
        // content measuring 800 and a cap of 500 the view reports 500, while 300 stays 300.
        if (maxHeight > 0) {
            int measuredHeight = getMeasuredHeight();
            int measuredWidth = getMeasuredWidth();
            measuredHeight = Math.min(measuredHeight, maxHeight);
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }
}
