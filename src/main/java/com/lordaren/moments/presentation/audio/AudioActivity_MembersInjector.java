package com.lordaren.moments.presentation.audio;

import com.lordaren.moments.presentation.core.SessionState;

public final class AudioActivity_MembersInjector implements dagger.MembersInjector<AudioActivity> {

    private final javax.inject.Provider<SessionState> sessionStateProvider;

    public static dagger.MembersInjector<AudioActivity> create(javax.inject.Provider<SessionState> aProvider) {
        return new AudioActivity_MembersInjector(aProvider);
    }

    @Override
    public void injectMembers(AudioActivity activity) {
        // A null activity throws; otherwise sessionState receives whatever the provider's get()
        // returns on each injection.
        if (activity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            activity.sessionState = sessionStateProvider.get();
        }
    }

    public AudioActivity_MembersInjector(javax.inject.Provider<SessionState> aProvider) {
        // With assertions disabled, a null provider is stored anyway and only fails later, inside
        // injectMembers(...).
        assert aProvider != null;
        sessionStateProvider = aProvider;
    }
}
