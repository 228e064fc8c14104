package com.valsanor.net.callback;

/**
 * The result of GetConfigTask, on the UI thread: the config body as text, or an error.
 */
public interface GetConfigCallback {
    void getConfigError();

    void getConfigSuccess(String data);
}
