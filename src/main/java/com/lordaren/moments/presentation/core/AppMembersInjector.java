/*
 * Fills App's package-private activityInjector and sessionState fields from two providers, given
 * through create or the constructor and kept for later injectMembers calls.
 */
package com.lordaren.moments.presentation.core;

import android.app.Activity;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import javax.inject.Provider;

public final class AppMembersInjector implements MembersInjector<App> {

    private final Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider;

    private final Provider<SessionState> sessionStateProvider;

    public AppMembersInjector(Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider, Provider<SessionState> sessionStateProvider) {
        // These checks run only when Java assertions are enabled; otherwise a null provider is
        // stored and fails at the first injectMembers.
        assert activityInjectorProvider != null;
        this.activityInjectorProvider = activityInjectorProvider;
        assert sessionStateProvider != null;
        this.sessionStateProvider = sessionStateProvider;
    }

    public static MembersInjector<App> create(
            Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
            Provider<SessionState> sessionStateProvider) {
        return new AppMembersInjector(activityInjectorProvider, sessionStateProvider);
    }

    @Override
    public void injectMembers(App instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each injection calls get() on both providers, so App receives whatever instance each
        // provider returns at that moment.
        instance.activityInjector = activityInjectorProvider.get();
        instance.sessionState = sessionStateProvider.get();
    }
}
