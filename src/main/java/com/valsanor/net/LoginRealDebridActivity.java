/*
 * Fills the three hooks of LoginDeviceCodeActivity with TraktMovieApi's Real-Debrid calls. First
 * comes the code; then a poll on the device code, which replies with client_id and client_secret;
 * then a token request built from those two values and the device code. Nothing is written to
 * TinDB until the token reply arrives. Then all five values are stored together, and the screen
 * returns RESULT_OK and closes.
 */
package com.valsanor.net;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.network.TraktMovieApi;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 * Signs in to Real-Debrid with a device code. It shows the code and the address to enter it at,
 * polls for the app credentials, trades them for a token and stores the token, its refresh token
 * and type, and the credentials.
 */
public class LoginRealDebridActivity extends LoginDeviceCodeActivity {

    @Override
    protected Observable<JsonElement> requestCode() {
        return TraktMovieApi.getCodeRealDebrid();
    }

    @Override
    protected Observable<JsonElement> requestPoll(String deviceCode) {
        return TraktMovieApi.getCredentialsRealDebrid(deviceCode);
    }

    @Override
    protected void onPolled(JsonElement jsonElement, String deviceCode) {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // Both credentials are passed on because the token request needs them and they are stored
        // next to the token.
        getToken(jsonObject.get("client_id").getAsString(), jsonObject.get("client_secret").getAsString(), deviceCode);
    }

    private void getToken(final String clientId, final String clientSecret, String deviceCode) {
        // Uses requestLast so that this subscription is disposed with the screen.
        requestLast(TraktMovieApi.getTokenRealDebrid(clientId, clientSecret, deviceCode), new Consumer<JsonElement>() {
            @Override
            public void accept(@NonNull JsonElement jsonElement) throws Exception {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                // The three token fields come from this reply, and the client id and secret come
                // from the poll's reply.
                tinDb.putString(Constants.TOKEN_REAL_DEBRID, jsonObject.get("access_token").getAsString());
                tinDb.putString(Constants.TOKEN_REFRESH_REAL_DEBRID, jsonObject.get("refresh_token").getAsString());
                tinDb.putString(Constants.TOKEN_TYPE_REAL_DEBRID, jsonObject.get("token_type").getAsString());
                tinDb.putString(Constants.CLIENT_ID_REAL_DEBRID, clientId);
                tinDb.putString(Constants.CLIENT_SECRET_REAL_DEBRID, clientSecret);
                Toast.makeText(LoginRealDebridActivity.this, "Login Real-Debrid success!", Toast.LENGTH_SHORT).show();
                // The Intent is empty, so the caller learns only RESULT_OK and must read the
                // stored values itself.
                setResult(RESULT_OK, new Intent());
                LoginRealDebridActivity.this.finish();
            }
        });
    }
}
