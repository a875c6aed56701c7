/*
 * Sets three fields of a capture activity (presenter, session state, fragment injector) from
 * providers given at construction. Each injectMembers call asks every provider again, so whether
 * the activity shares instances with other objects depends on how the providers are scoped.
 */
package com.lordaren.moments.presentation.capture;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import com.lordaren.moments.presentation.core.SessionState;
import javax.inject.Provider;

public final class CaptureActivity_MembersInjector
    implements MembersInjector<CaptureActivity> {
  private final Provider<CapturePresenter> presenterProvider;

  private final Provider<SessionState> coreProvider;

  private final Provider<DispatchingAndroidInjector<android.support.v4.app.Fragment>>
      fragmentInjectorProvider;

  public CaptureActivity_MembersInjector(
      Provider<CapturePresenter> presenterProvider,
      Provider<SessionState> coreProvider,
      Provider<DispatchingAndroidInjector<android.support.v4.app.Fragment>> fragmentInjectorProvider) {
    // These asserts only run when assertions are enabled; otherwise a null provider is stored and
    // fails only when injectMembers calls it.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert coreProvider != null;
    this.coreProvider = coreProvider;
    assert fragmentInjectorProvider != null;
    this.fragmentInjectorProvider = fragmentInjectorProvider;
  }

  public static MembersInjector<CaptureActivity> create(
      Provider<CapturePresenter> presenterProvider,
      Provider<SessionState> coreProvider,
      Provider<DispatchingAndroidInjector<android.support.v4.app.Fragment>> fragmentInjectorProvider) {
    return new CaptureActivity_MembersInjector(
        presenterProvider, coreProvider, fragmentInjectorProvider);
  }

  @Override
  public void injectMembers(CaptureActivity instance) {
    // A null target is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
    instance.captureState = coreProvider.get();
    instance.fragmentInjector = fragmentInjectorProvider.get();
  }
}
