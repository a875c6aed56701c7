package com.lordaren.moments.presentation.base;

import android.graphics.drawable.Drawable;
import android.support.v4.a.i;

import com.lordaren.moments.presentation.media.UiUtils;

public abstract class BaseFragment extends i {

    private static final String TAG = "b";

    /**
     * Same lookup as BaseActivity.loadDrawable, done through m() instead.
     */
    public Drawable loadDrawable(int idResource) {
        return UiUtils.getDrawable(m(), idResource);
    }
}
