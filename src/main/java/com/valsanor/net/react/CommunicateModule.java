/*
 * Gives the JavaScript side of a React Native app, under the name Communicate, three calls: read
 * the device API level, switch to the native MainActivity after saving a "react" flag in TinDB,
 * and post a link as an event on the shared GlobalBus.
 */
package com.valsanor.net.react;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import com.valsanor.net.MainActivity;
import com.valsanor.net.commons.TinDB;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class CommunicateModule extends ReactContextBaseJavaModule {
    CommunicateModule(ReactApplicationContext reactAppContext) {

        super(reactAppContext);
    }

    @ReactMethod
    void detectAndroidAPIVersion(Promise promise) {
        promise.resolve(Build.VERSION.SDK_INT);
    }

    @ReactMethod
    void navigateToNative() {
        ContextWrapper ctw = getReactApplicationContext();
        TinDB shared = new TinDB(ctw);
        shared.putBoolean("react", true);

        Intent intent = new Intent(ctw, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setFlags replaces the flags set just before, so from a foreground activity the intent
        // carries only CLEAR_TASK. With no current activity, it is started from the application
        // context with NEW_TASK, which Android requires when starting outside an activity.
        if(getCurrentActivity() != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getCurrentActivity().startActivity(intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctw.startActivity(intent);
        }
    }

    @ReactMethod
    void sendLinkToNative(String link) {
        Events.ActivityActivityMessage message = new Events.ActivityActivityMessage(link);
        GlobalBus.getBus().post(message);
    }

    @Override
    public String getName() {
        return "Communicate";
    }
}
