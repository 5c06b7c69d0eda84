package com.valsafen.mediacodec.util;

/**
 * Completes the core's numbered callbacks: each asynchronous call of the core carries a callback
 * id, and its outcome (null or an error message) goes back through the listener the core sets.
 */
public final class SharedCallbackHelper {
    public interface Listener {
        void onCallback(int callbackId, String error);
    }

    private static final SharedCallbackHelper helper = new SharedCallbackHelper();

    private volatile Listener listener;

    private SharedCallbackHelper() {
    }

    public static SharedCallbackHelper getSharedListenerHelper() {
        return helper;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void callback(int callbackId, String error) {
        Listener current = listener;
        if (current != null) {
            current.onCallback(callbackId, error);
        }
    }
}
