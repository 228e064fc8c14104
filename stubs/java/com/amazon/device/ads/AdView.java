// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. AdView: the banner view. b() loads: it reports the failure to the listener (on the
// main thread), so the caller's fallback runs; g() destroys it.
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

    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                failed();
            }
        });
    }

    void failed() {
        if (mListener != null) {
            mListener.onAdFailedToLoad(this, new AdError());
        }
    }

    public void g() {
        mListener = null;
    }
}
