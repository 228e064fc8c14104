// Stand-in for the Casty Cast library (pl.droidsonroids.casty), which no registry serves; there
// is no Cast device here. b is the code's obfuscated name of Casty: a(Activity) (create) and e()
// (withMiniController, no mini controller here) give the instance; a(MediaRouteButton)
// (setUpMediaRouteButton) leaves the real androidx button as it is, so it finds no Cast route;
// a(e_2) (setOnConnectChangeListener) never calls the listener, as nothing connects.
package pl.droidsonroids.casty;

import android.app.Activity;

import androidx.mediarouter.app.MediaRouteButton;

public class b {
    private b() {
    }

    public static b a(Activity activity) {
        return new b();
    }

    public b e() {
        return this;
    }

    public void a(MediaRouteButton mediaRouteButton) {
    }

    public void a(e_2 listener) {
    }

    public interface e_2 {
        void onConnected();

        void onDisconnected();
    }
}
