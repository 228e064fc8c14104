// Stands in for the app's missing JavaScript bundle (component "TerraTV" and its link lookup).
// It calls the "Communicate" native module's @ReactMethod methods as the JS side would:
// - component "TerraTV" starts: navigateToNative();
// - event "awesome_getlink" with QUERY: on a background thread, GET
//   https://links.example/getlink?QUERY (through Hosts), a JSON array; each element goes, on the
//   main thread, to sendLinkToNative(element.toString());
// - event "awesome_cancel": results of the lookups running at that moment are no longer delivered.
package com.facebook.react;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valsanor.net.network.Hosts;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

class JsBundle implements DeviceEventManagerModule.RCTDeviceEventEmitter {
    private static final String TAG = "JsBundle";
    private final List<NativeModule> mModules;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    // Every cancel starts a new generation; a lookup delivers only while its generation is current.
    private volatile int mGeneration;

    JsBundle(List<NativeModule> modules) {
        mModules = modules;
    }

    void runApplication(String componentName) {
        if ("TerraTV".equals(componentName)) {
            callCommunicate("navigateToNative");
        }
    }

    @Override
    public void emit(String eventName, Object data) {
        if ("awesome_cancel".equals(eventName)) {
            mGeneration++;
        } else if ("awesome_getlink".equals(eventName)) {
            getLink(String.valueOf(data));
        }
    }

    private void getLink(final String query) {
        final int generation = mGeneration;
        Thread lookup = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The query's Base64 title ends in a line break (Base64.DEFAULT), which a URL
                    // can't carry raw.
                    String body = Hosts.get("https://links.example/getlink?" + query.replace("\n", "%0A"));
                    for (JsonElement element : JsonParser.parseString(body).getAsJsonArray()) {
                        final String link = element.toString();
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (generation == mGeneration) {
                                    callCommunicate("sendLinkToNative", link);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.w(TAG, "link lookup failed: " + query, e);
                }
            }
        }, "getlink");
        lookup.setDaemon(true);
        lookup.start();
    }

    private void callCommunicate(String methodName, Object... args) {
        for (NativeModule module : mModules) {
            if (!"Communicate".equals(module.getName())) {
                continue;
            }
            for (Method method : module.getClass().getDeclaredMethods()) {
                if (method.isAnnotationPresent(ReactMethod.class)
                        && method.getName().equals(methodName)
                        && method.getParameterTypes().length == args.length) {
                    method.setAccessible(true);
                    try {
                        method.invoke(module, args);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    }
                    return;
                }
            }
        }
        throw new IllegalStateException("No native method Communicate." + methodName);
    }
}
