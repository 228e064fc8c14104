// Stand-in for React Native's com.facebook.react.ReactInstanceManager: builds the React context
// with the NativeModules of every package, and runs components through JsBundle (which stands in
// for the JavaScript bundle).
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext mReactContext;
    private final JsBundle mBundle;

    ReactInstanceManager(Context application, List<ReactPackage> packages) {
        mReactContext = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(mReactContext));
        }
        mBundle = new JsBundle(modules);
        mReactContext.initialize(mBundle);
    }

    /**
     * Never null here, since the constructor builds the context; React Native's gives null until
     * its background setup has finished.
     */
    public ReactContext getCurrentReactContext() {
        return mReactContext;
    }

    void onHostResume(Activity activity) {
        mReactContext.onHostResume(activity);
    }

    void onHostDestroy(Activity activity) {
        if (mReactContext.getCurrentActivity() == activity) {
            mReactContext.onHostDestroy();
        }
    }

    void runApplication(String componentName) {
        mBundle.runApplication(componentName);
    }
}
