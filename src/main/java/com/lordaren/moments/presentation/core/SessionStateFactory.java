/*
 * Supplies a SessionState by getting Settings from its provider and passing it to
 * AppModule.provideSessionState. A null result raises NullPointerException with the given message.
 */
package com.lordaren.moments.presentation.core;

import com.lordaren.moments.presentation.Settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SessionStateFactory implements Factory<SessionState> {

    private final AppModule module;

    private final Provider<Settings> repositoryProvider;

    public SessionStateFactory(AppModule module, Provider<Settings> repositoryProvider) {
        assert module != null;
        this.module = module;
        assert repositoryProvider != null;
        this.repositoryProvider = repositoryProvider;
    }

    public static Factory<SessionState> create(AppModule module,
                                                               Provider<Settings> repositoryProvider) {
        return new SessionStateFactory(module, repositoryProvider);
    }

    @Override
    public SessionState get() {
        return provideSessionState();
    }

    public SessionState provideSessionState() {
        // Each get() builds a fresh SessionState with default in-memory fields, so holders of
        // different instances don't share scene, page or click count. Only the Settings-backed
        // values can agree, when the provider returns the same repository.
        return Preconditions.checkNotNull(this.module.provideSessionState(repositoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

}
