package com.valsanor.net.callback;

import java.io.File;

/**
 * Progress of UpdateApkTask, on the UI thread; progress is a percentage.
 */
public interface OnUpdateCallback {
    void onUpdateProgress(int progress);

    void onUpdateStart();

    void onUpdateSuccess(File result);

    void onUpdateError();
}
