/*
 * Supplies Settings by taking the Application from its provider and passing it to
 * AppModule.provideRepository. A null result raises NullPointerException with the given message.
 */
package com.lordaren.moments.presentation.core;

import android.app.Application;

import com.lordaren.moments.presentation.Settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RepositoryFactory implements Factory<Settings> {

    private final AppModule module;

    private final Provider<Application> applicationProvider;

    public RepositoryFactory(AppModule module, Provider<Application> applicationProvider) {
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    public static Factory<Settings> create(AppModule module,
                                                                      Provider<Application> applicationProvider) {
        return new RepositoryFactory(module, applicationProvider);
    }

    @Override
    public Settings get() {
        return provideRepository();
    }

    public Settings provideRepository() {
        // Nothing is cached: each get() calls the module again, which constructs a new
        // PreferenceSettings, so two calls yield two separate objects.
        return Preconditions.checkNotNull(this.module.provideRepository(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

}
