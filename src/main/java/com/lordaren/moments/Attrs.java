/*
 * Holds the attribute id arrays that the custom views pass when reading their styled attributes;
 * each array's order fixes the index a view uses for each attribute, so reordering or inserting
 * shifts every later index.
 */
package com.lordaren.moments;

/**
 * Attribute sets read by the app's custom views, in the order the views index them.
 */
public final class Attrs {

    public static final class Styleable {

        /**
         * Ten entries, from imageColor at index 0 to recordingIcon at index 9.
         */
        public static final int[] RecordButton = {
                R.attr.imageColor, R.attr.imageIcon, R.attr.recordColor, R.attr.videoIcon,
                R.attr.disabledColor, R.attr.ringInset, R.attr.strokeWidth, R.attr.ringGap,
                R.attr.ringColor, R.attr.recordingIcon
        };

        public static final int[] AudioSeekBar = {R.attr.progressColor, R.attr.recordingColor};

        /**
         * maxHeight is index 0 here and in MaxHeightRecyclerView, each array serving its own view.
         */
        public static final int[] MaxHeightConstraintLayout = {R.attr.maxHeight};

        public static final int[] MaxHeightRecyclerView = {R.attr.maxHeight};

        public static final int[] CircleImageView = {
                R.attr.borderColor, R.attr.borderWidth, R.attr.circle, R.attr.cornerRadius,
                R.attr.borderOverlay, R.attr.drawBottomLeft, R.attr.drawBottomRight,
                R.attr.drawTopLeft, R.attr.drawTopRight
        };
    }
}
