/*
 * Downloads text on a background thread through Hosts.get and reports on the main thread. An
 * IOException becomes a null result, and a null result selects the error callback.
 */
package com.valsanor.net.task;

import android.os.AsyncTask;

import com.valsanor.net.callback.GetConfigCallback;
import com.valsanor.net.network.Hosts;

import java.io.IOException;

/**
 * Fetches the config JSON at the given URL and hands its text to the callback.
 */
public class GetConfigTask extends AsyncTask<String, Void, String> {
    private final GetConfigCallback callback;

    public GetConfigTask(GetConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // Only the first URL is used; calling execute() with no arguments throws an index
            // error here.
            return Hosts.get(urls[0]);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String data) {
        if (data == null) {
            callback.getConfigError();
        } else {
            callback.getConfigSuccess(data);
        }
    }
}
