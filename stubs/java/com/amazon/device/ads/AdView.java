// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. AdView: the banner view. loadAd() reports the failure to the listener (on the
// main thread), so the caller's fallback runs; destroy() drops the listener.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private AdListener mListener;

    public AdView(Activity activity, AdSize adSize) {
        super(activity);
    }

    public void setListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                failed();
            }
        });
    }

    private void failed() {
        if (mListener != null) {
            mListener.onAdFailedToLoad(this, new AdError());
        }
    }

    public void destroy() {
        mListener = null;
    }
}
