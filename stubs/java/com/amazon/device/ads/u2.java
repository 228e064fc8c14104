// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. u2 (the code's obfuscated name of InterstitialAd): the full-screen ad. b() (loadAd)
// reports the failure to the listener (on the main thread); j() (isReady) is false; n() (showAd)
// shows nothing.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class u2 implements f_2 {
    private s mListener;

    public u2(Activity activity) {
    }

    public void setListener(s listener) {
        mListener = listener;
    }

    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdFailedToLoad(u2.this, new o_2());
                }
            }
        });
    }

    public boolean j() {
        return false;
    }

    public boolean n() {
        return false;
    }
}
