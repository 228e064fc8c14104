/*
 * Runs the four static scenarios of EpisodeMobileTest on EpisodeLandActivity under the television
 * qualifier, with a new StubRule around each test, so a change to a scenario there changes the
 * checks on both screens.
 */
package com.valsanor.net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The TV episode screen against the stub server: the same jobs as the phone screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class EpisodeLandTest {
    @Rule
    public final StubRule stub = new StubRule();

    @Test
    public void listsTheEpisodesOfTheChosenSeasonWithTheWatchedOnesMarked() throws Exception {
        EpisodeMobileTest.listsTheChosenSeason(EpisodeLandActivity.class);
    }

    @Test
    public void watchedBoxMarksAndUnmarksTheEpisode() throws Exception {
        EpisodeMobileTest.tickAndUntick(EpisodeLandActivity.class);
    }

    @Test
    public void playOpensTheLinkScreenWithTheEpisode() throws Exception {
        EpisodeMobileTest.playOpensLinks(EpisodeLandActivity.class);
    }

    /**
     * This scenario builds its own intent with only season 9, which the stub has no episodes for.
     */
    @Test
    public void playAndBoxWaitForTheEpisodes() throws Exception {
        EpisodeMobileTest.playAndBoxWithoutEpisodes(EpisodeLandActivity.class);
    }
}
