/*
 * Holds the injector interface for CaptureActivity and its abstract builder type; nothing else is
 * declared here.
 */
package com.lordaren.moments.presentation.core;

import dagger.android.AndroidInjector;

import com.lordaren.moments.presentation.capture.CaptureActivity;

public abstract class CaptureComponent {

    public interface CaptureSubcomponent extends AndroidInjector<CaptureActivity> {
        abstract class CaptureSubcomponentBuilder extends AndroidInjector.Builder<CaptureActivity> {

        }
    }
}
