/*
 * Starts the React Native screen for the "TerraTV" component and connects it to the app's event
 * bus. Bus messages tagged "awesome_cancel" or "awesome_getlink" are forwarded to JavaScript as
 * device events that carry the text after the tag. The activity registers on the bus in onCreate
 * and unregisters in onDestroy, where it also stores false under the "react" key.
 */
package com.valsanor.net;

import android.os.Bundle;

import com.valsanor.net.commons.TinDB;
import com.valsanor.net.react.Events;
import com.valsanor.net.react.GlobalBus;
import com.facebook.react.ReactActivity;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.Subscribe;

public class SplashActivity extends ReactActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        GlobalBus.getBus().register(this);

    }

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Nullable
    @Override
    protected String getMainComponentName() {
        return "TerraTV";
    }

    @Subscribe
    public void getMessage(Events.ActivityActivityMessage event) {
        // The tag is checked with contains, but the payload is taken by cutting off the first 14
        // characters, the length of "awesome_cancel". For example, "awesome_cancel42" emits "42".
        // The cancel tag is tested before the getlink tag.
        if (event.getMessage().contains("awesome_cancel")) {
            String message = event.getMessage().substring(14);
            getReactInstanceManager().getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("awesome_cancel", message);
        } else if (event.getMessage().contains("awesome_getlink")) {
            // "awesome_getlink" is 15 characters long, so "awesome_getlink7" emits "7" under the
            // same event name.
            String idLink = event.getMessage().substring(15);
            getReactInstanceManager().getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("awesome_getlink", idLink);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TinDB tinDB = new TinDB(getApplicationContext());
        // Stores false under "react" in TinDB when this screen is destroyed, then unregisters so
        // bus events stop reaching the destroyed activity.
        tinDB.putBoolean("react", false);
        GlobalBus.getBus().unregister(this);

    }
}
