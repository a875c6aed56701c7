/*
 * Dagger members injector that fills RenderThread's three package-private fields: the texture
 * loader, the context marker and the session state. create builds it from one provider per field.
 * injectMembers reads each provider on every call, so whether instances are shared depends on each
 * provider's scope.
 */
package com.lordaren.moments.presentation;

import dagger.MembersInjector;
import com.lordaren.moments.presentation.core.ContextMarker;
import com.lordaren.moments.presentation.core.SessionState;
import com.lordaren.moments.presentation.core.TextureLoader;
import javax.inject.Provider;

public final class RenderThreadMembersInjector implements MembersInjector<RenderThread> {
    private final Provider<TextureLoader> loaderProvider;
    private final Provider<ContextMarker> preferencesProvider;
    private final Provider<SessionState> sessionProvider;

    public RenderThreadMembersInjector(Provider<TextureLoader> loaderProvider,
                                       Provider<ContextMarker> preferencesProvider,
                                       Provider<SessionState> sessionProvider) {
        // These asserts only run when assertions are enabled; otherwise a null provider shows up
        // later, in injectMembers.
        assert loaderProvider != null;
        this.loaderProvider = loaderProvider;
        assert preferencesProvider != null;
        this.preferencesProvider = preferencesProvider;
        assert sessionProvider != null;
        this.sessionProvider = sessionProvider;
    }

    public static MembersInjector<RenderThread> create(Provider<TextureLoader> loaderProvider,
                                                       Provider<ContextMarker> preferencesProvider,
                                                       Provider<SessionState> sessionProvider) {
        return new RenderThreadMembersInjector(loaderProvider, preferencesProvider, sessionProvider);
    }

    @Override
    public void injectMembers(RenderThread instance) {
        if (instance == null) {
            // A null target fails at once with NullPointerException, before any provider is
            // called.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.resourceLoader = loaderProvider.get();
        instance.preferences = preferencesProvider.get();
        instance.session = sessionProvider.get();
    }
}
