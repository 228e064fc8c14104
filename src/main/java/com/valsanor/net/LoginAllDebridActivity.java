/*
 * Logs the user in to AllDebrid by PIN. It requests a PIN from the AllDebrid API, shows the code
 * with a countdown of its lifetime, and polls the returned check URL until the PIN is activated.
 * On activation the API key is saved in TinDB under TOKEN_ALL_DEBRID and the screen finishes with
 * RESULT_OK. If the countdown ends first, it finishes without a result. onDestroy cancels the
 * timer and any pending requests.
 */
package com.valsanor.net;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsanor.net.base.BaseActivity;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.network.RetryWhen;
import com.valsanor.net.network.TraktMovieApi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class LoginAllDebridActivity extends BaseActivity {

    private ImageView imgBack;
    private View vContent;
    private TextView tvCodeActive, tvNumberInterval;
    private TinDB tinDb;
    private io.reactivex.disposables.Disposable requestPinAllDebrid, requestTokenAlldebrid, requestScretKeyRealDebrid;

    private String direct_verification_url = "";
    private CountDownTimer countDownTimer;
    private String TAG = LoginAllDebridActivity.class.getSimpleName();
    /**
     * PIN lifetime in seconds, taken from the PIN response; it sets both the first displayed value
     * and the countdown length.
     */
    private int expires_in;

    @Override
    public int getLayoutId() {
        return R.layout.login_all_debrid;
    }

    @Override
    public void initView() {
        tinDb = new TinDB(getApplicationContext());
        imgBack = (ImageView) findViewById(R.id.imgBack);
        vContent = findViewById(R.id.vContent);
        tvCodeActive = (TextView) findViewById(R.id.tvCodeActive);
        tvNumberInterval = (TextView) findViewById(R.id.tvNumberInterval);
    }

    @Override
    public void loadData() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginAllDebridActivity.this.finish();
            }
        });
        getCode();
    }


    private void getCode() {
        // A response without "data" is ignored, leaving the code hidden and no polling started. A
        // failed request only shows a toast.
        requestPinAllDebrid = TraktMovieApi.getPinAllDebrid("https://api.alldebrid.com/v4/pin/get?agent=YOUR_APP_AGENT").observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
            @Override
            public void accept(@NonNull JsonElement jsonElements) throws Exception {
                if (jsonElements.getAsJsonObject().has("data")) {
                    JsonObject jsonObject = jsonElements.getAsJsonObject().get("data").getAsJsonObject();
                    String pin = jsonObject.get("pin").getAsString();
                    expires_in = jsonObject.get("expires_in").getAsInt();
                    checkUrl = jsonObject.get("check_url").getAsString();
                    // Polling starts before the code is shown, so it runs for the PIN's whole
                    // lifetime.
                    getTokenAllDebrid(checkUrl);
                    vContent.setVisibility(View.VISIBLE);
                    tvCodeActive.setText(pin);
                    tvNumberInterval.setText("" + expires_in);
                    // Counts down expires_in seconds in one-second ticks. For example, expires_in
                    // 600 gives 600000 ms, and a tick with 599000 ms left shows 599. When it ends
                    // the screen closes, and the resulting onDestroy cancels the polling.
                    countDownTimer = new CountDownTimer(expires_in * 1000, 1000) {
                        @Override
                        public void onTick(long l) {
                            tvNumberInterval.setText("" + l / 1000);
                        }

                        @Override
                        public void onFinish() {
                            LoginAllDebridActivity.this.finish();
                        }
                    };
                    countDownTimer.start();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                Toast.makeText(LoginAllDebridActivity.this, "Get AllDebrid PIN failed!", Toast.LENGTH_SHORT).show();
            }
        });
    }


    String checkUrl = "";
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Polls the check URL, with failed calls retried as RetryWhen directs using the arguments 600
     * and 5000. A reply with activated false starts the same poll again by calling itself, each
     * time replacing the stored disposable. A reply without "data" ends polling.
     */
    private void getTokenAllDebrid(final String url) {
        requestTokenAlldebrid = TraktMovieApi.getTokenAllDebrid(url).retryWhen(new RetryWhen(600, 5000)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
            @Override
            public void accept(@NonNull JsonElement jsonElements) throws Exception {
                if (jsonElements.getAsJsonObject().has("data")) {
                    JsonObject jsonObject = jsonElements.getAsJsonObject().get("data").getAsJsonObject();
                    boolean activated = jsonObject.get("activated").getAsBoolean();
                    if (!activated) {
                        getTokenAllDebrid(url);
                    } else {
                        Toast.makeText(LoginAllDebridActivity.this, "Login AllDebrid success!", Toast.LENGTH_SHORT).show();
                        // The key is stored before finishing, so the caller can read it once it
                        // receives RESULT_OK.
                        String api_key = jsonObject.get("apikey").getAsString();
                        tinDb.putString(Constants.TOKEN_ALL_DEBRID, api_key);
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        LoginAllDebridActivity.this.finish();
                    }
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelRequest();
    }

    /**
     * The null checks cover requests or a timer that never started, such as when the PIN response
     * had no "data".
     */
    public void cancelRequest() {

        if (requestScretKeyRealDebrid != null) {
            requestScretKeyRealDebrid.dispose();
        }
        if (requestTokenAlldebrid != null) {
            requestTokenAlldebrid.dispose();
        }
        if (requestPinAllDebrid != null) {
            requestPinAllDebrid.dispose();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
