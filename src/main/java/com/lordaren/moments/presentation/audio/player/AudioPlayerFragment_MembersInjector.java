/*
 * Injects AudioPlayerFragment's presenter field: injectMembers asks the SessionState provider for
 * an instance on each call and stores it in the fragment.
 */
package com.lordaren.moments.presentation.audio.player;

import com.lordaren.moments.presentation.core.SessionState;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AudioPlayerFragment_MembersInjector
    implements MembersInjector<AudioPlayerFragment> {
  private final Provider<SessionState> presenterProvider;

  public AudioPlayerFragment_MembersInjector(Provider<SessionState> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AudioPlayerFragment> create(Provider<SessionState> presenterProvider) {
    return new AudioPlayerFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AudioPlayerFragment instance) {
    // A null fragment is rejected before the provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
