// Stand-in for React Native's com.facebook.react.bridge.Promise (a JS promise handed to Java).
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);
}
