package com.valsanor.net.react;

import org.greenrobot.eventbus.EventBus;

/**
 * The one event bus between the React side and the native screens.
 */
public class GlobalBus {
    private static EventBus sBus;

    public static EventBus getBus() {
        if (sBus == null) {
            sBus = EventBus.getDefault();
        }
        return sBus;
    }
}
