// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule: only its
// RCTDeviceEventEmitter, the JS module that receives device events (see
// com.facebook.react.JsBundle).
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
