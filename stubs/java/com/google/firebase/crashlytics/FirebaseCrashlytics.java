// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which no registry serves:
// getInstance gives the one instance, recordException sends nothing and only writes the exception
// to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e("Crashlytics", "not recorded (stand-in)", throwable);
    }
}
