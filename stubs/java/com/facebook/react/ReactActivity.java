// Stand-in for React Native's com.facebook.react.ReactActivity: no JavaScript engine and no root
// view. It takes the ReactInstanceManager of the application's ReactNativeHost and, once the
// activity is resumed, starts the component named by getMainComponentName() (see JsBundle).
package com.facebook.react;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ReactActivity extends AppCompatActivity {
    private boolean mStarted;

    protected String getMainComponentName() {
        return null;
    }

    protected final ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    protected final ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getReactInstanceManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactInstanceManager().onHostResume(this);
        if (!mStarted && getMainComponentName() != null) {
            mStarted = true;
            // JavaScript runs the component after the native side is up, never inside onResume.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    getReactInstanceManager().runApplication(getMainComponentName());
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getReactInstanceManager().onHostDestroy(this);
    }
}
