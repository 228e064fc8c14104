/*
 * Before each test, signs in a Trakt account on the stub server through the device-code flow,
 * stores its token where the app reads it, and records one watched movie and one watched episode
 * on that account. Each test then starts one path that downloads the watched history (the sync
 * service on its own, or the download row of the settings screen) and waits until both entries
 * reach the local database.
 */
package com.valsanor.net;

import static com.valsanor.net.StubRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.database.DatabaseHelper;
import com.valsanor.net.network.TraktMovieApi;
import com.valsanor.net.service.ServiceSyncHistory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Trakt watched history of the account (on the stub server) is written into the database. */
@RunWith(RobolectricTestRunner.class)
public class SettingHistorySyncTest {
    @Rule
    public final StubRule stub = new StubRule();

    private DatabaseHelper db;

    /** A Trakt account signed in on the stub has watched movie 1001 and episode 1x2 of show 2001. */
    @Before
    public void watchOnTrakt() {
        // The device code from the first call is exchanged for an access token, so the two calls
        // must run in this order.
        String device = TraktMovieApi.getCodeTrakt().blockingFirst().getAsJsonObject().get("device_code").getAsString();
        String token = TraktMovieApi.getTokenTrakt(device).blockingFirst().getAsJsonObject().get("access_token").getAsString();
        new TinDB(RuntimeEnvironment.getApplication()).putString(Constants.TOKEN_TRAKT, token);
        // blockingFirst waits for the stub server to record each entry before the database is
        // built and a test starts.
        TraktMovieApi.addHistory(items("{\"ids\":{\"tmdb\":1001}}"), "movies", token).blockingFirst();
        TraktMovieApi.addHistory(items("{\"ids\":{\"tmdb\":2001},\"seasons\":[{\"number\":1,\"episodes\":[{\"number\":2}]}]}"),
                "shows", token).blockingFirst();
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    private static JsonArray items(String item) {
        JsonArray array = new JsonArray();
        array.add(JsonParser.parseString(item));
        return array;
    }

    @Test
    public void serviceWritesTheWatchedHistory() throws Exception {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        ServiceSyncHistory service = Robolectric.buildService(ServiceSyncHistory.class).create().startCommand(0, 1).get();
        waitFor(() -> db.isHistoryMovie(1001) && db.isHistoryShow(2001, 1, 2));
        // The test also waits until the service stops itself after writing the history.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void settingsDownloadWritesTheWatchedHistory() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.vSynWatched).performClick();
        waitFor(() -> db.isHistoryMovie(1001) && db.isHistoryShow(2001, 1, 2));
    }
}
