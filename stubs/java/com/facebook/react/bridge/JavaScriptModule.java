// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule (a module on the JS side).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
