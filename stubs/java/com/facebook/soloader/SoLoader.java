// Stand-in for com.facebook.soloader.SoLoader: the stand-ins load no native libraries.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
