/*
 * Base fragment whose loadDrawable resolves drawables through UiUtils, using the host activity as
 * context.
 */
package com.lordaren.moments.presentation.base;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.lordaren.moments.presentation.media.UiUtils;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = "b";

    /**
     * Same lookup as BaseActivity.loadDrawable, done through getActivity() instead.
     */
    public Drawable loadDrawable(int idResource) {
        return UiUtils.getDrawable(getActivity(), idResource);
    }
}
