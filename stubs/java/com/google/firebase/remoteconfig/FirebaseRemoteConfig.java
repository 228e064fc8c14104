// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which no registry
// serves. There is no Remote Config server: fetch gives a failed Task (from the real
// play-services-tasks library), activateFetched has nothing to activate, and every value is the
// SDK's default (getString "", getBoolean false).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forException(new IOException("no Remote Config server"));
    }

    public boolean activateFetched() {
        return false;
    }

    public String getString(String key) {
        return "";
    }

    public boolean getBoolean(String key) {
        return false;
    }
}
