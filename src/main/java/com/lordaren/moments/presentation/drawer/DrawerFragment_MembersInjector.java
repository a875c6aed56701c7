/*
 * Fills the settings field of a DrawerFragment from a Provider of SessionState.
 */
package com.lordaren.moments.presentation.drawer;

import com.lordaren.moments.presentation.core.SessionState;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Writes SessionState into settings. get() is called on every injection, so the provider's scope
 * decides whether instances are shared.
 */
public final class DrawerFragment_MembersInjector
    implements MembersInjector<DrawerFragment> {
  private final Provider<SessionState> settingsProvider;

  public DrawerFragment_MembersInjector(Provider<SessionState> settingsProvider) {
    // The assert checks only when Java assertions are enabled; otherwise a null provider is
    // accepted here and fails later in injectMembers.
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<DrawerFragment> create(
      Provider<SessionState> settingsProvider) {
    return new DrawerFragment_MembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(DrawerFragment instance) {
    // Rejects a null fragment before touching the provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settings = settingsProvider.get();
  }
}
