/*
 * Declares the injector for AudioActivity along with an abstract builder type for it; the outer
 * class has no members.
 */
package com.lordaren.moments.presentation.core;

import dagger.android.AndroidInjector;

import com.lordaren.moments.presentation.audio.AudioActivity;

public abstract class AudioComponent {

    public interface AudioSubcomponent extends AndroidInjector<AudioActivity> {
        abstract class AudioSubcomponentBuilder extends AndroidInjector.Builder<AudioActivity> {

        }
    }
}
