/*
 * Supplies a ContextMarker by fetching a Context from its provider and handing it to
 * AppModule.provideResourceProvider, which wraps it in a WeakContextHolder.
 */
package com.lordaren.moments.presentation.core;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ResourceProviderFactory implements Factory<ContextMarker> {

    private final AppModule module;

    private final Provider<Context> contextProvider;

    public ResourceProviderFactory(AppModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public static Factory<ContextMarker> create(AppModule module,
                                                                       Provider<Context> contextProvider) {
        return new ResourceProviderFactory(module, contextProvider);
    }

    @Override
    public ContextMarker get() {
        return provideResourceProvider();
    }

    public ContextMarker provideResourceProvider() {
        // checkNotNull throws NullPointerException with the given message if the module returns
        // null; a new holder is built on every get().
        return Preconditions.checkNotNull(this.module.provideResourceProvider(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

}
