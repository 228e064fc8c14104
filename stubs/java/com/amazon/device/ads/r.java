// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. r (the code's obfuscated name of AdLayout): the banner view. b() (loadAd) reports
// the failure to the listener (on the main thread), so the caller's fallback runs; g() (destroy)
// drops the listener.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class r extends FrameLayout implements f_2 {
    private s mListener;

    public r(Activity activity, h0 adSize) {
        super(activity);
    }

    public void setListener(s listener) {
        mListener = listener;
    }

    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdFailedToLoad(r.this, new o_2());
                }
            }
        });
    }

    public void g() {
        mListener = null;
    }
}
