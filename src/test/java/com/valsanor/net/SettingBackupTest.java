/*
 * Seeds one favourite, two watched entries and one watch-list item into the database, writes them
 * out through the three backup rows of the settings screen, deletes them from the database and
 * reads them back through the three restore rows. The backup folder is read from the settings
 * label during the test and shared with the teardown, which removes the three text files. The
 * restore clicks come after the backups because the restore rows read those files.
 */
package com.valsanor.net;

import static com.valsanor.net.StubRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valsanor.net.commons.Constants;
import com.valsanor.net.database.DatabaseHelper;
import com.valsanor.net.model.Favorites;
import com.valsanor.net.model.WatchList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Backing up favourites, history and watch list to files, then restoring them, refills the database. */
@RunWith(RobolectricTestRunner.class)
public class SettingBackupTest {
    /** The fixed backup folder the screen names (it writes to this machine's disk). */
    private File folder;

    @After
    public void removeBackups() {
        // Deletes the three files the backup rows write, so a later run never restores what this
        // one left behind.
        for (String name : new String[]{"favorite.txt", "history.txt", "watchlist.txt"}) {
            new File(folder, name).delete();
        }
    }

    @Test
    public void backupThenRestoreBringsTheDatabaseBack() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String label = ((TextView) settings.findViewById(R.id.tvPathSync)).getText().toString();
        // The label reads "Sync to " followed by a file path: stripping that prefix and taking the
        // parent gives the folder, so a label "Sync to /a/b/f.txt" yields /a/b.
        folder = new File(label.substring("Sync to ".length())).getParentFile();
        final DatabaseHelper db = new DatabaseHelper(settings);
        Favorites favorite = new Favorites();
        favorite.setTmdbId(603);
        favorite.setTitle("The Matrix");
        favorite.setmType("movie");
        db.addFavorite(favorite);
        db.addHistoryMovie(550, "Fight Club");
        db.addHistoryShow(1399, "Game of Thrones", "tv", 1, 2);
        WatchList watchList = new WatchList();
        watchList.setmMovieId("680");
        watchList.setName("Pulp Fiction");
        watchList.setTmdb_type("movie");
        db.addWatchList(watchList);

        settings.findViewById(R.id.vSyncFavorite).performClick();
        settings.findViewById(R.id.vSyncWatched).performClick();
        settings.findViewById(R.id.vSyncWatchlist).performClick();
        // Only the watched-history file is checked for content here; the other two files are
        // checked by the restore below.
        assertTrue(new File(folder, "history.txt").length() > 0);

        db.deleteFavorite(603, "movie");
        db.deleteHistoryMovies(550);
        db.deleteHistoryEpisode(1399, 1, 2);
        db.deleteWatchList("680", Constants.TRAKT_MOVIE);
        assertFalse(db.isFavorite(603, "movie"));
        assertTrue(db.getAllHistory().isEmpty());
        assertTrue(db.getAllItemWatchlist().isEmpty());

        settings.findViewById(R.id.vRestoreFavorite).performClick();
        settings.findViewById(R.id.vRestoreWatched).performClick();
        settings.findViewById(R.id.vRestoreWatchlist).performClick();
        // The watched-history restore finishes later than its click, so the looper runs until both
        // entries are back; the favourite and watch-list checks that follow don't wait.
        waitFor(() -> db.isHistoryMovie(550) && db.isHistoryShow(1399, 1, 2));
        assertTrue(db.isFavorite(603, "movie"));
        assertEquals("Pulp Fiction", db.getAllItemWatchlist().get(0).getName());
    }
}
