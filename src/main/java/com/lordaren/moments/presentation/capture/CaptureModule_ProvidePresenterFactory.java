/*
 * Builds a capture presenter on each get call by taking the current session state from its
 * provider and passing it to the module's createPresenter. create is a static shorthand for the
 * constructor.
 */
package com.lordaren.moments.presentation.capture;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.lordaren.moments.presentation.core.SessionState;
import javax.inject.Provider;

public final class CaptureModule_ProvidePresenterFactory
    implements Factory<CapturePresenter> {
  private final CaptureModule module;

  private final Provider<SessionState> coreProvider;

  public CaptureModule_ProvidePresenterFactory(
      CaptureModule module, Provider<SessionState> coreProvider) {
    assert module != null;
    this.module = module;
    assert coreProvider != null;
    this.coreProvider = coreProvider;
  }

  @Override
  public CapturePresenter get() {
    // checkNotNull throws with this message if createPresenter returns null; the module shown
    // always returns a new presenter, so get never returns null here.
    return Preconditions.checkNotNull(
        module.createPresenter(coreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CapturePresenter> create(
      CaptureModule module, Provider<SessionState> coreProvider) {
    return new CaptureModule_ProvidePresenterFactory(module, coreProvider);
  }
}
