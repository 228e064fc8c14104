package com.valsanor.net.callback;

import com.valsanor.net.model.Subtitles;

/**
 * One subtitle found by GetSubSceneTask; called on the task's background thread.
 */
public interface GetSubsceneListener {
    void getSubSceneSuccess(Subtitles item);
}
