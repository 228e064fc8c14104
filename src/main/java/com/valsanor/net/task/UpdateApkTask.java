/*
 * Callbacks run on the main thread in AsyncTask order: onUpdateStart before the download,
 * onUpdateProgress for each chunk when the size is known, then onUpdateSuccess or onUpdateError.
 * The URL passes through Hosts.url before the connection opens.
 */
package com.valsanor.net.task;

import android.content.Context;
import android.os.AsyncTask;

import com.valsanor.net.callback.OnUpdateCallback;
import com.valsanor.net.network.Hosts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK (params: url, name) to the cache folder "apk/NAME.apk", which the
 * FileProvider serves, reporting progress; the file is null when the download failed.
 */
public class UpdateApkTask extends AsyncTask<String, Integer, File> {
    private final OnUpdateCallback callback;
    private final File folder;

    public UpdateApkTask(OnUpdateCallback callback, Context context) {
        this.callback = callback;
        this.folder = new File(context.getCacheDir(), "apk");
    }

    @Override
    protected void onPreExecute() {
        callback.onUpdateStart();
    }

    @Override
    protected File doInBackground(String... params) {
        // params[1] becomes the file name, so reusing a name overwrites the earlier download.
        File output = new File(folder, params[1] + ".apk");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Hosts.url(params[0])).openConnection();
            // An HTTP error status returns null before the folder or the file is touched.
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            folder.mkdirs();
            // This is -1 when the server sends no length, and then no progress is published.
            long total = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(output)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Percent of bytes so far: 4,096 of 16,384 bytes publishes 25. done is a
                        // long, so done*100 does not overflow for large files.
                        publishProgress((int) (done * 100 / total));
                    }
                }
            }
            return output;
        } catch (IOException e) {
            // A failed read removes the partial file before null is returned.
            output.delete();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onUpdateProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File result) {
        if (result != null) {
            callback.onUpdateSuccess(result);
        } else {
            callback.onUpdateError();
        }
    }
}
