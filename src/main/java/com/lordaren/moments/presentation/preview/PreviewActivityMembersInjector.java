package com.lordaren.moments.presentation.preview;

import a.a.c_2;

import android.support.v4.a.i;

import com.lordaren.moments.presentation.core.SessionState;

/**
 * Assigns the fragment injector and settings fields of PreviewActivity from their providers.
 */
public final class PreviewActivityMembersInjector implements a.a_2<PreviewActivity>
{
    private final javax.a.a_2<c_2<i>> fragmentInjectorProvider;
    private final javax.a.a_2<SessionState> settingsProvider;

    public PreviewActivityMembersInjector(
            final javax.a.a_2<c_2<i>> fragmentInjectorProvider,
            final javax.a.a_2<SessionState> settingsProvider)
    {
        // assert runs only when assertions are enabled. Otherwise a null provider is accepted here
        // and fails at injection time.
        assert fragmentInjectorProvider != null;
        this.fragmentInjectorProvider = fragmentInjectorProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static a.a_2<PreviewActivity> create(
            final javax.a.a_2<c_2<i>> fragmentInjectorProvider,
            final javax.a.a_2<SessionState> settingsProvider)
    {
        return new PreviewActivityMembersInjector(fragmentInjectorProvider, settingsProvider);
    }

    @Override
    public void a(final PreviewActivity instance)
    {
        // An explicit check with a message, so a null target is reported clearly.
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The providers are asked again on every injection rather than caching values here.
        instance.fragmentInjector = fragmentInjectorProvider.b();
        instance.settings = settingsProvider.b();
    }
}
