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
 * Signs in to Trakt with a device code (phone screen). It shows the code and the address to enter
 * it at, polls for the token, reads the account's user name, stores both and returns the name as
 * the "username" extra.
 */
public class LoginTraktActivity extends BaseActivity {

    private ImageView imgBack;
    private View vContent;
    private TextView tvVerifyUrl, tvCodeActive, tvNumberInterval;
    private TinDB tinDb;
    private Disposable requestDeviceCode, requestToken, requestUser;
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
                LoginTraktActivity.this.finish();
            }
        });
        getCode();
    }

    private void getCode() {
        requestDeviceCode = TraktMovieApi.getCodeTrakt().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
            @Override
            public void accept(@NonNull JsonElement jsonElement) throws Exception {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                String deviceCode = jsonObject.get("device_code").getAsString();
                int interval = jsonObject.get("interval").getAsInt();
                int expiresIn = jsonObject.get("expires_in").getAsInt();
                getToken(deviceCode, interval, expiresIn);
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
                        LoginTraktActivity.this.finish();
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
     * Until the code is entered the request fails (pending), and it is asked again every interval.
     */
    private void getToken(String deviceCode, int interval, int expiresIn) {
        requestToken = TraktMovieApi.getTokenTrakt(deviceCode)
                .retryWhen(new RetryWhen(expiresIn / interval, interval * 1000))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement jsonElement) throws Exception {
                        String token = jsonElement.getAsJsonObject().get("access_token").getAsString();
                        tinDb.putString(Constants.TOKEN_TRAKT, token);
                        getUser(token);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

                    }
                });
    }

    private void getUser(String token) {
        requestUser = TraktMovieApi.getUserTrakt(token)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement jsonElement) throws Exception {
                        String username = jsonElement.getAsJsonObject().get("user").getAsJsonObject().get("username").getAsString();
                        tinDb.putString(Constants.USERNAME_TRAKT, username);
                        Toast.makeText(LoginTraktActivity.this, "Login Trakt success!", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("username", username);
                        setResult(RESULT_OK, intent);
                        LoginTraktActivity.this.finish();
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
        if (requestToken != null) {
            requestToken.dispose();
        }
        if (requestUser != null) {
            requestUser.dispose();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
