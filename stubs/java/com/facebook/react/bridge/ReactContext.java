// Stand-in for React Native's com.facebook.react.bridge.ReactContext: the application context
// plus the current activity and the JavaScript side (com.facebook.react.JsBundle).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;

public class ReactContext extends ContextWrapper {
    private JavaScriptModule mJsModule;
    private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);

    public ReactContext(Context base) {
        super(base);
    }

    public void initialize(JavaScriptModule jsModule) {
        mJsModule = jsModule;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // Any interface the one module lacks throws ClassCastException; React Native instead
        // proxies each JavaScript module interface.
        return jsInterface.cast(mJsModule);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    public void onHostDestroy() {
        mCurrentActivity.clear();
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity.get();
    }
}
