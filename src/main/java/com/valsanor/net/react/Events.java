/*
 * Holds a single event type wrapping one string, which is set once at construction and only read
 * afterwards.
 */
package com.valsanor.net.react;

/**
 * Messages carried by {@link GlobalBus}.
 */
public class Events {

    public static class ActivityActivityMessage {
        private String message;

        public ActivityActivityMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
