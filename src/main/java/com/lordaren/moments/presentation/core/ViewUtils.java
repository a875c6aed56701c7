/*
 * Static helpers for views: resolving a drawable from a theme attribute, setting an image
 * resource, and marking a FrameView as selected by swapping its foreground.
 */
package com.lordaren.moments.presentation.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.lordaren.moments.R;
import com.lordaren.moments.presentation.widget.FrameView;

public class ViewUtils {

    private static final String TAG = "o";

    private ViewUtils() {
    }

    public static Drawable resolveDrawableAttr(Context context, int attrResId) {
        Drawable drawable = null;

        TypedValue drawableTypedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // With resolveRefs true the lookup follows references to the final resource. If the
        // attribute gives no drawable resource, getDrawable below throws NotFoundException, which
        // is logged and results in a null return.
        theme.resolveAttribute(attrResId, drawableTypedValue, true);

        int drawableResId = drawableTypedValue.resourceId;
        try {
            drawable = context.getResources().getDrawable(drawableResId);
        } catch (Resources.NotFoundException e) {
            Log.w(TAG, "Not found drawable resource by id: " + drawableResId);
        }

        return drawable;
    }

    public static void setImage(ImageView imageView, int resourceId) {
        imageView.setImageResource(resourceId);
    }

    public static void setSelectedFrame(FrameView frame, boolean selected) {
        // Selected frames get the theme's selectedFrameForeground drawable. Unselected frames get
        // null, which clears the foreground, and a failed lookup leaves it cleared too.
        frame.setForeground(selected
                ? resolveDrawableAttr(frame.getContext(), R.attr.selectedFrameForeground)
                : null);
    }
}
