// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which no registry serves.
// d_2 is the code's obfuscated name of FirebaseCrashlytics: e() (getInstance) gives the one
// instance, a(Throwable) (recordException) sends nothing and only writes the exception to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    private d_2() {
    }

    public static d_2 e() {
        return INSTANCE;
    }

    public void a(Throwable throwable) {
        Log.e("Crashlytics", "not recorded (stand-in)", throwable);
    }
}
