package com.valsanor.net.callback;

/**
 * The result of an embed page resolver (GetLinkMixDrop, GetLinkABC), on the UI thread.
 */
public interface GetLinkCallback {
    void getLinkSuccess(String url, int index, String sub, String extra);

    void getLinkSuccess(String link, String sub);

    void timeout(int s);
}
