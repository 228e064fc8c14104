package com.valsanor.net;

/**
 * The Trakt device-code sign-in of the TV screens: the same steps as on a phone, laid out for a
 * television.
 */
public class LoginTraktLand extends LoginTraktActivity {

    @Override
    public int getLayoutId() {
        return R.layout.login_trakt_land;
    }
}
