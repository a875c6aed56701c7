package com.lordaren.moments.presentation.audio;

import com.lordaren.moments.presentation.core.SessionState;

public final class AudioActivity_MembersInjector implements a.a_2<AudioActivity> {

    private final javax.a.a_2<SessionState> userManagerProvider;

    public static a.a_2<AudioActivity> create(javax.a.a_2<SessionState> aProvider) {
        return new AudioActivity_MembersInjector(aProvider);
    }

    @Override
    public void a(AudioActivity activity) {
        // A null activity throws; otherwise userManager receives whatever the provider's b()
        // returns on each injection.
        if (activity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            activity.userManager = userManagerProvider.b();
        }
    }

    public AudioActivity_MembersInjector(javax.a.a_2<SessionState> aProvider) {
        // With assertions disabled, a null provider is stored anyway and only fails later, inside
        // a(...).
        assert aProvider != null;
        userManagerProvider = aProvider;
    }
}
