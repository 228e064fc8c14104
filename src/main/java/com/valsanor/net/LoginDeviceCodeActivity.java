/*
 * Runs a device-code sign-in as a chain of requests. initView binds the views and creates the
 * shared TinDB, and loadData wires the back button and asks for a code. The code's reply starts
 * two things at once: a poll that RetryWhen repeats for the code's lifetime, and a countdown of
 * expires_in seconds. The poll's reply goes to onPolled, where a subclass usually finishes through
 * requestLast. All requests use one subscribe helper that delivers on the main thread, and
 * onDestroy disposes every subscription and cancels the timer so that no callback reaches a
 * finished screen.
 */
package com.valsanor.net;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valsanor.net.base.BaseActivity;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.network.RetryWhen;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * A device-code sign-in screen. It asks for a code, shows it and the address to enter it at with a
 * countdown that closes the screen, and polls every interval until the code is entered. Subclasses
 * give the requests and handle what the poll returns; errors of every request are ignored.
 */
public abstract class LoginDeviceCodeActivity extends BaseActivity {

    private ImageView imgBack;
    private View vContent;
    private TextView tvVerifyUrl, tvCodeActive, tvNumberInterval;
    /**
     * Protected so that subclasses can store what they receive. It is created in initView, so it
     * is null before that.
     */
    protected TinDB tinDb;
    /**
     * Kept so that onDestroy can dispose them. Each one stays null until its own request starts.
     */
    private Disposable requestDeviceCode, requestPoll, requestLast;
    /**
     * Created only when the code reply arrives, so it is null until then.
     */
    private CountDownTimer countDownTimer;

    /**
     * The reply must be a JSON object with device_code, interval, expires_in, verification_url and
     * user_code, because getCode reads all five.
     */
    protected abstract Observable<JsonElement> requestCode();

    /**
     * Until the code is entered this request fails, and it is asked again every interval.
     */
    protected abstract Observable<JsonElement> requestPoll(String deviceCode);

    /**
     * Called on the main thread with the poll's reply and the same device code that was polled.
     */
    protected abstract void onPolled(JsonElement jsonElement, String deviceCode);

    @Override
    public int getLayoutId() {
        return R.layout.login_device_code;
    }

    @Override
    public void initView() {
        tinDb = new TinDB(getApplicationContext());
        imgBack = (ImageView) findViewById(R.id.imgBack);
        vContent = findViewById(R.id.vContent);
        tvVerifyUrl = (TextView) findViewById(R.id.tvVerifyUrl);
        tvCodeActive = (TextView) findViewById(R.id.tvCodeActive);
        tvNumberInterval = (TextView) findViewById(R.id.tvNumberInterval);
    }

    @Override
    public void loadData() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginDeviceCodeActivity.this.finish();
            }
        });
        // Requested only after the back button is wired, so the user can leave while the code is
        // still loading.
        getCode();
    }

    private void getCode() {
        requestDeviceCode = subscribe(requestCode(), new Consumer<JsonElement>() {
            @Override
            public void accept(@NonNull JsonElement jsonElement) throws Exception {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                String deviceCode = jsonObject.get("device_code").getAsString();
                int interval = jsonObject.get("interval").getAsInt();
                int expiresIn = jsonObject.get("expires_in").getAsInt();
                // Polling starts before the views are filled, so it begins as soon as the code
                // exists.
                poll(deviceCode, interval, expiresIn);
                vContent.setVisibility(View.VISIBLE);
                tvVerifyUrl.setText(jsonObject.get("verification_url").getAsString());
                tvCodeActive.setText(jsonObject.get("user_code").getAsString());
                // Shows the full number of seconds until the first tick replaces it.
                tvNumberInterval.setText("" + expiresIn);
                // The long literal makes the product a long, so a large expires_in cannot overflow
                // an int. For example, 600 seconds becomes 600000 ms, with a tick every 1000 ms.
                countDownTimer = new CountDownTimer(expiresIn * 1000L, 1000) {
                    @Override
                    public void onTick(long l) {
                        // l is the remaining time in milliseconds, and integer division floors it:
                        // 599400 shows as 599.
                        tvNumberInterval.setText("" + l / 1000);
                    }

                    @Override
                    public void onFinish() {
                        // Closes the screen when the code expires. A successful sign-in finishes
                        // the screen earlier, and onDestroy then cancels this timer.
                        LoginDeviceCodeActivity.this.finish();
                    }
                };
                countDownTimer.start();
            }
        });
    }

    private void poll(final String deviceCode, int interval, int expiresIn) {
        // interval must be positive because it divides expiresIn. With expires_in 600 and interval
        // 5, RetryWhen gets 120 retries spaced 5000 ms apart, roughly the code's lifetime. With
        // interval 7, the division floors 600/7 to 85.
        requestPoll = subscribe(requestPoll(deviceCode).retryWhen(new RetryWhen(expiresIn / interval, interval * 1000)),
                new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement jsonElement) throws Exception {
                        onPolled(jsonElement, deviceCode);
                    }
                });
    }

    /**
     * Runs the sign-in's last request, after the poll.
     */
    protected void requestLast(Observable<JsonElement> request, Consumer<JsonElement> onResult) {
        // Stored so that onDestroy disposes this request along with the others.
        requestLast = subscribe(request, onResult);
    }

    private Disposable subscribe(Observable<JsonElement> request, Consumer<JsonElement> onResult) {
        // observeOn moves only the delivery to the main thread, so the consumers can touch views.
        // The thread the request runs on is left to the given Observable.
        return request.observeOn(AndroidSchedulers.mainThread()).subscribe(onResult, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each null check covers a screen closed before that step began, for example back pressed
        // before the code arrives, which leaves requestPoll null.
        if (requestDeviceCode != null) {
            requestDeviceCode.dispose();
        }
        if (requestPoll != null) {
            requestPoll.dispose();
        }
        if (requestLast != null) {
            requestLast.dispose();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
