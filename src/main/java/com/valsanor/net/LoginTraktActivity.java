package com.valsanor.net;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.network.TraktMovieApi;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 * Signs in to Trakt with a device code (phone screen). It shows the code and the address to enter
 * it at, polls for the token, reads the account's user name, stores both and returns the name as
 * the "username" extra.
 */
public class LoginTraktActivity extends LoginDeviceCodeActivity {

    @Override
    protected Observable<JsonElement> requestCode() {
        return TraktMovieApi.getCodeTrakt();
    }

    /**
     * Fails (pending) until the code is entered.
     */
    @Override
    protected Observable<JsonElement> requestPoll(String deviceCode) {
        return TraktMovieApi.getTokenTrakt(deviceCode);
    }

    @Override
    protected void onPolled(JsonElement jsonElement, String deviceCode) {
        String token = jsonElement.getAsJsonObject().get("access_token").getAsString();
        tinDb.putString(Constants.TOKEN_TRAKT, token);
        getUser(token);
    }

    private void getUser(String token) {
        requestLast(TraktMovieApi.getUserTrakt(token), new Consumer<JsonElement>() {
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
        });
    }
}
