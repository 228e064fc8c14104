// Stand-in for the Casty Cast library (pl.droidsonroids.casty), which no registry serves; there
// is no Cast device here. create and withMiniController (no mini controller here) give the
// instance; setUpMediaRouteButton leaves the real androidx button as it is, so it finds no Cast
// route; setOnConnectChangeListener never calls the listener, as nothing connects.
package pl.droidsonroids.casty;

import android.app.Activity;

import androidx.mediarouter.app.MediaRouteButton;

public class Casty {
    private Casty() {
    }

    public static Casty create(Activity activity) {
        return new Casty();
    }

    public Casty withMiniController() {
        return this;
    }

    public void setUpMediaRouteButton(MediaRouteButton mediaRouteButton) {
    }

    public void setOnConnectChangeListener(OnConnectChangeListener listener) {
    }

    public interface OnConnectChangeListener {
        void onConnected();

        void onDisconnected();
    }
}
