/*
 * ContextMarker that holds its Context only through a WeakReference, so it does not keep that
 * Context from being garbage collected.
 */
package com.lordaren.moments.presentation.core;

import android.content.Context;

import java.lang.ref.WeakReference;

public class WeakContextHolder implements ContextMarker {

    private final WeakReference<Context> contextRef;

    public WeakContextHolder(Context context) {
        contextRef = new WeakReference<>(context);
    }


}
