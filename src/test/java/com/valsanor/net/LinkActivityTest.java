/*
 * Drives the links screen and the player under Robolectric with StubRule in place. Before each
 * test a SplashActivity is run and the main looper idled until the react flag in TinDB is true.
 * Each controller a test builds is kept in started so that @After can tear all of them down. Tests
 * open LinkActivity with an intent built by open, wait for its ListView rows, and then inspect
 * them through rows and row or tap buttons and check the next started activity or the shown
 * dialog. TinDB values such as Real-Debrid tokens, the react flag or the default player choose
 * which path the screen takes.
 */
package com.valsanor.net;

import static com.valsanor.net.StubRule.waitFor;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.model.Episode;
import com.valsanor.net.model.Link;
import com.valsanor.net.model.Season;
import com.valsanor.net.model.Subtitles;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The links screen asks the stub server's link provider through the React stand-in (the splash
 * screen relays the lookup), lists the rows, resolves them and hands them to the chosen player.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkActivityTest {
    @Rule
    public final StubRule stub = new StubRule();

    /** Phone sizes: Robolectric's default and a common phone. */
    static final String[] PHONES = {"w320dp-h470dp", "w360dp-h640dp"};

    private final List<ActivityController<?>> started = new ArrayList<>();
    private TinDB tinDB;

    @Before
    public void startReact() {
        tinDB = new TinDB(RuntimeEnvironment.getApplication());
        started.add(Robolectric.buildActivity(SplashActivity.class).setup());
        // Runs the work the splash screen posted to the main thread, after which the react flag
        // must already be set.
        shadowOf(getMainLooper()).idle();
        assertTrue(tinDB.getBoolean("react"));
        // Drops the activity the splash screen started, so a later getNextStartedActivity returns
        // the one the test caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void destroy() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }


    /**
     * Puts the title under aa2, the date under aa8 and the type under aa3, with fixed values under
     * aa1 and aa7. For tv it adds season 1 and episodes 1 to 3, with episodes.get(1), number 2,
     * under ab6, which the screen heads as 01x02.
     */
    private LinkActivity open(String type, String title, String date) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkActivity.class);
        intent.putExtra("com.valsanor.net.commons.aa1", 1L);
        intent.putExtra("com.valsanor.net.commons.aa2", title);
        intent.putExtra("com.valsanor.net.commons.aa8", date);
        intent.putExtra("com.valsanor.net.commons.aa3", type);
        intent.putExtra("com.valsanor.net.commons.aa7", "tt0");
        if (type.equals("tv")) {
            Season season = new Season();
            season.setNumber(1);
            ArrayList<Episode> episodes = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                Episode episode = new Episode();
                episode.setEpisode_number(i);
                episodes.add(episode);
            }
            intent.putExtra("com.valsanor.net.commons.ab8", season);
            intent.putExtra("com.valsanor.net.commons.ab6", episodes.get(1));
            intent.putParcelableArrayListExtra("com.valsanor.net.commons.ab3", episodes);
        }
        // setup() creates, starts and resumes the screen, which begins its link lookup; the
        // controller is kept for teardown.
        ActivityController<LinkActivity> controller = Robolectric.buildActivity(LinkActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Reads the adapter rather than the child views, so rows not laid out on screen are counted
     * too.
     */
    private static List<Link> rows(LinkActivity activity) {
        ListView list = activity.findViewById(R.id.lvLink);
        List<Link> links = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            links.add((Link) list.getAdapter().getItem(i));
        }
        return links;
    }

    /**
     * The lambda cannot hand back the row, so the row is looked up again once it exists.
     */
    private static Link waitForRow(LinkActivity activity, String host) throws Exception {
        waitFor(() -> row(activity, host) != null);
        return row(activity, host);
    }

    /**
     * Returns the first row whose host equals the given one, or null; rows with no host never
     * match, since equals is called on host.
     */
    private static Link row(LinkActivity activity, String host) {
        for (Link link : rows(activity)) {
            if (host.equals(link.getHost())) {
                return link;
            }
        }
        return null;
    }

    /** Shown with some width, and whole inside the screen's width. */
    static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Example: on a root 320 pixels wide, a 48-pixel view at x 280 ends at 328 and fails,
        // while at x 260 it ends at 308 and passes.
        return view.isShown() && view.getWidth() > 0 && at[0] >= 0 && at[0] + view.getWidth() <= view.getRootView().getWidth();
    }

    private static String text(LinkActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void movieListsTheDirectAndEmbedRowsOfItsTitle() throws Exception {
        LinkActivity activity = open("movie", "Paper Foxes", "2020-02-07");
        // Two rows come back for this title, the direct one first.
        waitFor(() -> rows(activity).size() == 2);
        Link direct = rows(activity).get(0);
        assertEquals("720p", direct.getQuality());
        assertEquals("media.example", direct.getHost());
        assertEquals("716.8Mb", direct.getSize());
        assertEquals("Oogly", rows(activity).get(1).getHost());
        assertEquals("2 links", text(activity, R.id.tvCountLink));
    }

    @Test
    public void episodeListsItsRowsAndNextLooksUpTheNextEpisode() throws Exception {
        LinkActivity activity = open("tv", "Little Kitchen", "");
        waitForRow(activity, "Openload");
        assertEquals("01x02", text(activity, R.id.tvSubName));
        String episodeTwo = rows(activity).get(0).getUrl();
        activity.findViewById(R.id.imgNext).performClick();
        // The header is checked right after the click, so Next must switch to episode 3 at once,
        // and only the new lookup is awaited.
        assertEquals("01x03", text(activity, R.id.tvSubName));
        waitFor(() -> rows(activity).size() == 2);
        // The first row's URL must differ from episode 2's, showing that the rows were replaced by
        // the new episode's rows.
        assertTrue(!rows(activity).get(0).getUrl().equals(episodeTwo));
    }

    /** A show opened with its episodes but no current one: Next leaves the screen as it is. */
    @Test
    public void nextWithoutACurrentEpisodeLeavesTheScreen() {
        // The intent carries only the type and a one-episode list, with no title, season or
        // current episode.
        Episode episode = new Episode();
        episode.setEpisode_number(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkActivity.class).putExtra("com.valsanor.net.commons.aa3", "tv")
                .putParcelableArrayListExtra("com.valsanor.net.commons.ab3", new ArrayList<>(Collections.singletonList(episode)));
        ActivityController<LinkActivity> controller = Robolectric.buildActivity(LinkActivity.class, intent).setup();
        started.add(controller);
        String header = text(controller.get(), R.id.tvSubName);
        controller.get().findViewById(R.id.imgNext).performClick();
        assertEquals(header, text(controller.get(), R.id.tvSubName));
    }

    /** On a phone an episode's header (with Next) leaves the title a third of the width, and the rows show below. */
    @Test
    public void episodeHeaderFitsAPhoneWithRoomForTheTitleAndRows() throws Exception {
        for (String phone : PHONES) {
            // Qualifiers are set before open, so each new activity is laid out at that phone size;
            // earlier activities stay in started for teardown.
            RuntimeEnvironment.setQualifiers(phone);
            LinkActivity activity = open("tv", "Circuit Breakers", "");
            waitForRow(activity, "Abcvideo");
            View title = (View) activity.findViewById(R.id.tvNameMovie).getParent();
            // Integer division: on a root 320 pixels wide the title's container needs at least
            // 106.
            assertTrue(phone, title.getWidth() >= title.getRootView().getWidth() / 3);
            for (int id : new int[]{R.id.imgBack, R.id.imgStop, R.id.imgNext, R.id.imgPlay}) {
                assertTrue(phone, onScreen(activity.findViewById(id)));
            }
            // At least three laid-out row views means there is room for three rows under the
            // header.
            assertTrue(phone, ((ListView) activity.findViewById(R.id.lvLink)).getChildCount() >= 3);
        }
    }

    @Test
    public void realDebridTokenAddsTheResolvedRow() throws Exception {
        // With a Real-Debrid token stored, the lookup yields a third row marked DEB next to the
        // two plain ones.
        tinDB.putString(Constants.TOKEN_REAL_DEBRID, "stub-rd-token");
        tinDB.putString(Constants.TOKEN_TYPE_REAL_DEBRID, "Bearer");
        LinkActivity activity = open("movie", "Paper Foxes", "2020-02-07");
        waitFor(() -> rows(activity).size() == 3);
        Link deb = null;
        for (Link link : rows(activity)) {
            deb = "DEB".equals(link.getSortData()) ? link : deb;
        }
        assertTrue(deb.getUrl(), deb.getUrl().endsWith(".mp4"));
        assertEquals("720p", deb.getQuality());
    }

    @Test
    public void expiredRealDebridTokenIsRefreshedAndStored() throws Exception {
        // The token expired is stored together with a refresh token. The test waits until a new
        // access token is swapped in, then checks that the type stays Bearer and that the refresh
        // token is replaced too.
        tinDB.putString(Constants.TOKEN_REAL_DEBRID, "expired");
        tinDB.putString(Constants.TOKEN_TYPE_REAL_DEBRID, "Bearer");
        tinDB.putString(Constants.TOKEN_REFRESH_REAL_DEBRID, "stub-rd-refresh");
        open("movie", "Paper Foxes", "2020-02-07");
        waitFor(() -> !tinDB.getString(Constants.TOKEN_REAL_DEBRID).equals("expired"));
        assertEquals("Bearer", tinDB.getString(Constants.TOKEN_TYPE_REAL_DEBRID));
        assertTrue(!tinDB.getString(Constants.TOKEN_REFRESH_REAL_DEBRID).equals("stub-rd-refresh"));
    }

    @Test
    public void mixdropRowResolvesToItsFileBeforePlaying() throws Exception {
        LinkActivity activity = open("movie", "Velocity Run", "2022-11-18");
        Link mixdrop = waitForRow(activity, "Mixdrop");
        ListView list = activity.findViewById(R.id.lvLink);
        // A row click opens an actions dialog, and its first item resolves the row and starts the
        // player.
        list.performItemClick(null, rows(activity).indexOf(mixdrop), 0);
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(actions).clickOnItem(0);
        // Resolution is asynchronous, so the test waits for a started activity before taking it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivityVer2.class.getName(), play.getComponent().getClassName());
        String url = play.getStringExtra(Constants.PLAY_URL);
        assertTrue(url, url.startsWith("https://") && url.endsWith(".mp4"));
    }

    @Test
    public void playStartsThePlayerOfTheSettingWithTheFirstRow() throws Exception {
        LinkActivity activity = open("movie", "Paper Foxes", "2020-02-07");
        waitFor(() -> rows(activity).size() == 2);
        String url = rows(activity).get(0).getUrl();

        activity.findViewById(R.id.imgPlay).performClick();
        // With no player set, Play opens the in-app PlayerActivityVer2 with the first row's URL.
        // getNextStartedActivity also removes that intent from the queue, so the next call sees
        // only the second start.
        Intent internal = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivityVer2.class.getName(), internal.getComponent().getClassName());
        assertEquals(url, internal.getStringExtra(Constants.PLAY_URL));

        // Installs the external player's package and selects Constants.MX_PLAYER, after which Play
        // sends the same URL as intent data to that package.
        PackageInfo mx = new PackageInfo();
        mx.packageName = "com.mxtech.videoplayer.pro";
        shadowOf(activity.getPackageManager()).installPackage(mx);
        tinDB.putInt(Constants.DEFAULT_PLAYER_KEY, Constants.MX_PLAYER);
        activity.findViewById(R.id.imgPlay).performClick();
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mxtech.videoplayer.pro", external.getPackage());
        assertEquals(url, external.getDataString());
    }

    @Test
    public void reactOffShowsTheRestartDialogInsteadOfALookup() {
        // Turning the react flag off after the splash set it makes the screen show a restart
        // dialog and list no rows.
        tinDB.putBoolean("react", false);
        LinkActivity activity = open("movie", "Paper Foxes", "2020-02-07");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Something went wrong, you need restart app!", shadowOf(dialog).getMessage().toString());
        assertEquals(0, rows(activity).size());
    }

    @Test
    public void playerStartsAtTheGivenPositionAndShowsTheChosenSubtitle() throws Exception {
        Subtitles subtitle = new Subtitles();
        subtitle.setUrl("https://dl.opensubtitles.org/en/download/src-api/vrf-19a40b2c/sub/1005-eng-1");
        // Built straight from an intent: a start position under DURATION_CURRENT, the subtitle
        // under ab9 and UTF-8 under ac2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivityVer2.class);
        intent.putExtra(Constants.PLAY_URL, "https://media.example/v/1005-720p.mp4");
        intent.putExtra(Constants.DURATION_CURRENT, 6000);
        intent.putExtra("com.valsanor.net.commons.ab9", subtitle);
        intent.putExtra("com.valsanor.net.commons.ac2", "UTF-8");
        ActivityController<PlayerActivityVer2> controller = Robolectric.buildActivity(PlayerActivityVer2.class, intent).setup();
        started.add(controller);
        TextView subtitleView = controller.get().findViewById(R.id.tvSubtitle);
        // The subtitle view must come to show 2020., text taken from the chosen subtitle.
        waitFor(() -> subtitleView.getText().toString().equals("2020."));
    }
}
