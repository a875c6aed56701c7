/*
 * Supplies the module's Context, which is the Application passed to AppModule. get() delegates to
 * provideContext, which throws NullPointerException with the given message on a null result.
 */
package com.lordaren.moments.presentation.core;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {

    private final AppModule module;

    public ContextFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<Context> create(AppModule module) {
        return new ContextFactory(module);
    }

    @Override
    public Context get() {
        return provideContext();
    }

    /**
     * The module is called again on every request; nothing is cached here.
     */
    public Context provideContext() {
        return Preconditions.checkNotNull(this.module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
