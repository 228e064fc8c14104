/*
 * Starts app-wide services and builds network factories for playback. onCreate publishes the
 * instance through a static field and installs a crash handler that records the exception in
 * Firebase Crashlytics, schedules a relaunch of SplashActivity and exits. It then loads native
 * code for React Native, registers the ad SDK and routes every Glide image URL through Hosts.url.
 * buildDataSourceFactory and buildHttpDataSourceFactory give ExoPlayer data sources that send this
 * app's user agent and an optional cookie. The React Native host supplies the native packages and
 * the JavaScript entry module "index".
 */
package com.valsanor.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.amazon.device.ads.AdRegistration;
import com.valsanor.net.network.Hosts;
import com.valsanor.net.react.CommunicatePackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import f.a.h_2;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TerraApplication extends MultiDexApplication implements ReactApplication {

    public static boolean isRunningApp;
    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    public static TerraApplication instance;
    /**
     * Sent as the User-Agent header by every HTTP data source built here.
     */
    private String userAgent = "ua";

    public static TerraApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before any code in them is needed.
        MultiDex.install(TerraApplication.this);
    }

    /**
     * The default factory handles local and file URIs itself and passes http(s) to the HTTP
     * factory below. Both report transfers to listener.
     */
    public DataSource.Factory buildDataSourceFactory(TransferListener listener, String cookie) {
        return new DefaultDataSourceFactory(this, listener,
                buildHttpDataSourceFactory(listener, cookie));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(TransferListener listener, String cookie) {
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(listener);
        // A null or empty cookie adds no header. Otherwise every request from this factory sends
        // it as Cookie.
        if (!TextUtils.isEmpty(cookie)) {
            factory.setDefaultRequestProperties(Collections.singletonMap("Cookie", cookie));
        }
        return factory;
    }

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, the JavaScript bundle packaged in the app is used rather
            // than a dev server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new h_2(),
                    new CommunicatePackage(),
                    new i.a.a.a.c_2()
            );
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };


    public boolean useExtensionRenderers() {
        return false;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TerraApplication.instance = this;
        // The handler is installed before the rest of onCreate, so a crash later in startup is
        // also recorded and restarted.
        Thread.setDefaultUncaughtExceptionHandler(mCaughtExceptionHandler);
        // Building a VmPolicy with no detections enabled replaces any earlier VM policy, so no VM
        // checks run.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());


        // SoLoader has to be initialised before React Native loads its native libraries.
        SoLoader.init(this, /* native exopackage */ false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        AdRegistration.setAppKey("AMAZON_APP_KEY_PLACEHOLDER");
        AdRegistration.registerApp(TerraApplication.this.getApplicationContext());

        // Image loads go through Hosts.url like every other request, so one setting moves them all.
        Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
                return new HttpGlideUrlLoader() {
                    @Override
                    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
                        // The URL string is rewritten and wrapped in a new GlideUrl, which carries
                        // default headers, so headers set on the incoming model are not passed on.
                        return super.buildLoadData(new GlideUrl(Hosts.url(model.toStringUrl())), width, height, options);
                    }
                };
            }

            // The factory holds no resources, so there is nothing to release.
            @Override
            public void teardown() {
            }
        });

    }


    private Thread.UncaughtExceptionHandler mCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(@NonNull Thread thread, Throwable e) {
            // The exception is recorded first, because System.exit below ends the process.
            FirebaseCrashlytics.getInstance().recordException(e);

            // Restart the app from the splash screen shortly after the crash
            Intent mStartActivity = new Intent(getApplicationContext(), SplashActivity.class);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // FLAG_ONE_SHOT lets this intent fire only once. FLAG_IMMUTABLE stops its receiver
            // from changing it and is required by newer Android versions.
            PendingIntent mPendingIntent = PendingIntent.getActivity(TerraApplication.getInstance().getBaseContext(), 0,
                    mStartActivity, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // The RTC alarm fires 100 ms from now, after the process has exited. System.exit(2)
            // ends the process without passing the crash to any earlier handler.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);

            System.exit(2);
        }
    };

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Glide clears its memory caches in line with the memory level the system reports.
        com.bumptech.glide.Glide.with(this).onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        com.bumptech.glide.Glide.with(this).onTrimMemory(level);
    }
}
