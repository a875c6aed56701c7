/*
 * Defines the AndroidInjector subtype for PreviewActivity plus the abstract builder that creates
 * it.
 */
package com.lordaren.moments.presentation.core;

import dagger.android.AndroidInjector;

import com.lordaren.moments.presentation.preview.PreviewActivity;

public abstract class PreviewComponent {

    public interface PreviewSubcomponent extends AndroidInjector<PreviewActivity> {
        abstract class PreviewSubcomponentBuilder extends AndroidInjector.Builder<PreviewActivity> {

        }
    }
}
