// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry serves; it
// loads no ads. r (the code's obfuscated name of AdLayout): the banner view, as AdView with the
// listener s. b() (loadAd) reports the failure to the listener (on the main thread), so the
// caller's fallback runs; g() (destroy) drops the listener.
package com.amazon.device.ads;

import android.app.Activity;

public class r extends AdView implements f_2 {
    private s mListener;

    public r(Activity activity, h0 adSize) {
        super(activity, null);
    }

    public void setListener(s listener) {
        mListener = listener;
    }

    @Override
    void failed() {
        if (mListener != null) {
            mListener.onAdFailedToLoad(this, new o_2());
        }
    }

    @Override
    public void g() {
        super.g();
        mListener = null;
    }
}
