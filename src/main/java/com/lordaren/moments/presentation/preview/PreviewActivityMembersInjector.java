/*
 * Implements Dagger's MembersInjector for PreviewActivity by filling its two package-private
 * fields, fragmentInjector and settings, from the providers given at construction. Each
 * injectMembers call asks both providers anew, so their scoping decides whether instances are
 * shared.
 */
package com.lordaren.moments.presentation.preview;

import dagger.android.DispatchingAndroidInjector;

import android.support.v4.app.Fragment;

import com.lordaren.moments.presentation.core.SessionState;

public final class PreviewActivityMembersInjector implements dagger.MembersInjector<PreviewActivity>
{
    private final javax.inject.Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider;
    private final javax.inject.Provider<SessionState> settingsProvider;

    public PreviewActivityMembersInjector(
            final javax.inject.Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider,
            final javax.inject.Provider<SessionState> settingsProvider)
    {
        // These asserts run only when assertions are enabled; otherwise a null provider is kept
        // and only fails once injectMembers calls it.
        assert fragmentInjectorProvider != null;
        this.fragmentInjectorProvider = fragmentInjectorProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static dagger.MembersInjector<PreviewActivity> create(
            final javax.inject.Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider,
            final javax.inject.Provider<SessionState> settingsProvider)
    {
        return new PreviewActivityMembersInjector(fragmentInjectorProvider, settingsProvider);
    }

    @Override
    public void injectMembers(final PreviewActivity instance)
    {
        if (instance == null)
        {
            // A null target is rejected before either provider is queried.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.fragmentInjector = fragmentInjectorProvider.get();
        instance.settings = settingsProvider.get();
    }
}
