/*
 * Checks the sign-in rows of SettingActivity with StubRule in place. For Trakt, Real-Debrid and
 * AllDebrid, signIn taps a row, runs the login activity it requested until that activity finishes,
 * and feeds the result back into settings. Premiumize instead takes a key through a dialog. Each
 * test then reads the stored values from TinDB and the row labels, and confirm taps the row again
 * to log out so the test can check that the values are emptied.
 */
package com.valsanor.net;

import static com.valsanor.net.StubRule.waitFor;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.service.ServiceSyncHistory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;


/** Each account row of the settings signs in against the stub server, and its logout clears it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final StubRule stub = new StubRule();

    /**
     * The five values a Real-Debrid sign-in must fill and its logout must empty.
     */
    private static final String[] REAL_DEBRID_KEYS = {Constants.TOKEN_REAL_DEBRID, Constants.TOKEN_REFRESH_REAL_DEBRID,
            Constants.TOKEN_TYPE_REAL_DEBRID, Constants.CLIENT_ID_REAL_DEBRID, Constants.CLIENT_SECRET_REAL_DEBRID};

    private SettingActivity settings;
    private TinDB tinDB;

    @Before
    public void openSettings() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tinDB = new TinDB(settings);
    }


    /** Taps the row, runs the screen it opens against the stub, and hands its result back. */
    private Intent signIn(int row, Class<? extends Activity> screen) throws Exception {
        settings.findViewById(row).performClick();
        // The row must have started its login screen for a result; taking the request also removes
        // it from the queue.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), request.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(screen, request).setup().get();
        // The login activity completes the sign-in against the server by itself and then finishes;
        // the test only waits for that.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The result goes back to settings as if the login screen had returned, before its labels
        // are read.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        return shadowOf(login).getResultIntent();
    }

    private void confirm(int row) {
        settings.findViewById(row).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the logout posted to the main thread before the test reads TinDB.
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void allDebridPinStoresTheKeyAndLogoutClearsIt() throws Exception {
        signIn(R.id.tvLoginToAllDebrid, LoginAllDebridActivity.class);
        assertFalse(tinDB.getString(Constants.TOKEN_ALL_DEBRID).isEmpty());
        assertEquals("Logout to AllDebrid", text(R.id.tvLoginToAllDebrid));
        confirm(R.id.tvLoginToAllDebrid);
        assertEquals("", tinDB.getString(Constants.TOKEN_ALL_DEBRID));
        assertEquals("Login to AllDebrid", text(R.id.tvLoginToAllDebrid));
    }

    @Test
    public void realDebridDeviceCodeStoresTokensAndLogoutClearsThem() throws Exception {
        signIn(R.id.tvLoginRealDebrid, LoginRealDebridActivity.class);
        for (String key : REAL_DEBRID_KEYS) {
            assertFalse(key, tinDB.getString(key).isEmpty());
        }
        // The label changes to the logout string once the tokens are stored.
        assertEquals(settings.getString(R.string.loout_realdebrid), text(R.id.tvLoginRealDebrid));
        confirm(R.id.tvLoginRealDebrid);
        for (String key : REAL_DEBRID_KEYS) {
            assertEquals(key, "", tinDB.getString(key));
        }
    }

    @Test
    public void traktDeviceCodeStoresTokenAndUserThenSyncsHistory() throws Exception {
        // The Trakt login returns the account name in its result under username.
        String username = signIn(R.id.vLoginTrakt, LoginTraktActivity.class).getStringExtra("username");
        assertFalse(tinDB.getString(Constants.TOKEN_TRAKT).isEmpty());
        assertEquals(username, tinDB.getString(Constants.USERNAME_TRAKT));
        assertTrue(text(R.id.tvNameLoginTrakt).endsWith(" " + username));
        // A successful Trakt sign-in also starts ServiceSyncHistory.
        assertEquals(ServiceSyncHistory.class.getName(),
                shadowOf(settings).getNextStartedService().getComponent().getClassName());
        confirm(R.id.vLoginTrakt);
        assertEquals("", tinDB.getString(Constants.TOKEN_TRAKT));
        assertEquals(settings.getString(R.string.login_trakt), text(R.id.tvLoginTrakt));
    }

    /**
     * On a television configuration the same row opens LoginTraktLand instead.
     */
    @Test
    @Config(qualifiers = "television")
    public void televisionSignsInToTraktOnTheLandScreen() throws Exception {
        signIn(R.id.vLoginTrakt, LoginTraktLand.class);
        assertFalse(tinDB.getString(Constants.TOKEN_TRAKT).isEmpty());
    }

    @Test
    public void premiumizeKeyIsStoredWhenTheAccountAcceptsItAndLogoutClearsIt() throws Exception {
        settings.findViewById(R.id.vLoginPremiumize).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtApikey)).setText(PREMIUMIZE_KEY);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The key is stored only after an asynchronous check of the account, so the test polls for
        // it.
        waitFor(() -> PREMIUMIZE_KEY.equals(tinDB.getString(Constants.APIKEY_PREMIUMIZE)));
        assertEquals(settings.getString(R.string.logout_to_premiumize), text(R.id.tvTitlePremiumize));
        confirm(R.id.vLoginPremiumize);
        assertEquals("", tinDB.getString(Constants.APIKEY_PREMIUMIZE));
    }

    private static final String PREMIUMIZE_KEY = "stub-premiumize-key";
}
