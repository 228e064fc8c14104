// Stand-in for React Native's com.facebook.react.uimanager.ViewManager (no native views here).
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
