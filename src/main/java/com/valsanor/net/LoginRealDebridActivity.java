package com.valsanor.net;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valsanor.net.base.BaseActivity;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.network.RetryWhen;
import com.valsanor.net.network.TraktMovieApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Signs in to Real-Debrid with a device code. It shows the code and the address to enter it at,
 * polls for the app credentials, trades them for a token and stores the token, its refresh token
 * and type, and the credentials.
 */
public class LoginRealDebridActivity extends BaseActivity {

    private ImageView imgBack;
    private View vContent;
    private TextView tvVerifyUrl, tvCodeActive, tvNumberInterval;
    private TinDB tinDb;
    private Disposable requestDeviceCode, requestCredentials, requestToken;
    private CountDownTimer countDownTimer;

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
                LoginRealDebridActivity.this.finish();
            }
        });
        getCode();
    }

    private void getCode() {
        requestDeviceCode = TraktMovieApi.getCodeRealDebrid().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
            @Override
            public void accept(@NonNull JsonElement jsonElement) throws Exception {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                String deviceCode = jsonObject.get("device_code").getAsString();
                int interval = jsonObject.get("interval").getAsInt();
                int expiresIn = jsonObject.get("expires_in").getAsInt();
                getCredentials(deviceCode, interval, expiresIn);
                vContent.setVisibility(View.VISIBLE);
                tvVerifyUrl.setText(jsonObject.get("verification_url").getAsString());
                tvCodeActive.setText(jsonObject.get("user_code").getAsString());
                tvNumberInterval.setText("" + expiresIn);
                countDownTimer = new CountDownTimer(expiresIn * 1000L, 1000) {
                    @Override
                    public void onTick(long l) {
                        tvNumberInterval.setText("" + l / 1000);
                    }

                    @Override
                    public void onFinish() {
                        LoginRealDebridActivity.this.finish();
                    }
                };
                countDownTimer.start();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {

            }
        });
    }

    /**
     * Until the code is entered the request fails, and it is asked again every interval.
     */
    private void getCredentials(final String deviceCode, int interval, int expiresIn) {
        requestCredentials = TraktMovieApi.getCredentialsRealDebrid(deviceCode)
                .retryWhen(new RetryWhen(expiresIn / interval, interval * 1000))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement jsonElement) throws Exception {
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        getToken(jsonObject.get("client_id").getAsString(), jsonObject.get("client_secret").getAsString(), deviceCode);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

                    }
                });
    }

    private void getToken(final String clientId, final String clientSecret, String deviceCode) {
        requestToken = TraktMovieApi.getTokenRealDebrid(clientId, clientSecret, deviceCode)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement jsonElement) throws Exception {
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        tinDb.putString(Constants.TOKEN_REAL_DEBRID, jsonObject.get("access_token").getAsString());
                        tinDb.putString(Constants.TOKEN_REFRESH_REAL_DEBRID, jsonObject.get("refresh_token").getAsString());
                        tinDb.putString(Constants.TOKEN_TYPE_REAL_DEBRID, jsonObject.get("token_type").getAsString());
                        tinDb.putString(Constants.CLIENT_ID_REAL_DEBRID, clientId);
                        tinDb.putString(Constants.CLIENT_SECRET_REAL_DEBRID, clientSecret);
                        Toast.makeText(LoginRealDebridActivity.this, "Login Real-Debrid success!", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK, new Intent());
                        LoginRealDebridActivity.this.finish();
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
        if (requestDeviceCode != null) {
            requestDeviceCode.dispose();
        }
        if (requestCredentials != null) {
            requestCredentials.dispose();
        }
        if (requestToken != null) {
            requestToken.dispose();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
