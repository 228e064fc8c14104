/*
 * The season and episode setters must run before execute, since doInBackground reads them on the
 * worker thread. Each step is a blocking Hosts.get followed by a regex over the HTML. An
 * IOException anywhere silently ends the whole search, keeping whatever subtitles were already
 * delivered. isCancelled is checked between rows.
 */
package com.valsanor.net.task;

import android.content.Context;
import android.os.AsyncTask;

import com.valsanor.net.callback.GetSubsceneListener;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.model.Subtitles;
import com.valsanor.net.network.Hosts;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds Subscene subtitles of a title in the two chosen subtitle languages: the search page gives
 * the title's page ("Title (year)", or "Title - Second Season (year)" for a show), its rows give
 * language and release name (for a show, only the current episode's SxxEyy), and each row's page
 * gives the download link. Each subtitle goes to the listener from the background thread.
 */
public class GetSubSceneTask extends AsyncTask<Void, Void, Void> {
    private static final String SITE = "https://subscene.com";
    /**
     * Season n maps to ORDINALS[n-1]; seasons past 20 fall back to a number followed by "th", so
     * season 21 gives "21th Season".
     */
    private static final String[] ORDINALS = {"First", "Second", "Third", "Fourth", "Fifth", "Sixth", "Seventh",
            "Eighth", "Ninth", "Tenth", "Eleventh", "Twelfth", "Thirteenth", "Fourteenth", "Fifteenth",
            "Sixteenth", "Seventeenth", "Eighteenth", "Nineteenth", "Twentieth"};
    private static final Pattern TITLE = Pattern.compile("<div class=\"title\">\\s*<a href=\"([^\"]+)\">([^<]+)</a>");
    /**
     * Group 1 is the subtitle page path, group 2 the language and group 3 the release name, taken
     * from the first two spans in the cell; an optional wrapping div is skipped.
     */
    private static final Pattern ROW = Pattern.compile("<td class=\"a1\">\\s*<a href=\"([^\"]+)\">\\s*(?:<div[^>]*>\\s*)?"
            + "<span[^>]*>\\s*([^<]+?)\\s*</span>\\s*<span[^>]*>\\s*([^<]+?)\\s*</span>");
    private static final Pattern BUTTON = Pattern.compile("<a[^>]*id=\"downloadButton\"[^>]*>");
    private static final Pattern HREF = Pattern.compile("href=\"([^\"]+)\"");

    private final Context context;
    private final String year;
    private final String type;
    private final String title;
    private final GetSubsceneListener listener;
    /**
     * Episode 0, the default, turns off the SxxEyy filter for shows.
     */
    private int currentSeason = 1;
    private int currentEpisode;

    public GetSubSceneTask(Context context, String year, String type, String title, GetSubsceneListener listener) {
        this.context = context;
        this.year = year;
        this.type = type;
        this.title = title;
        this.listener = listener;
    }

    public void setCurrentSeason(int currentSeason) {
        this.currentSeason = currentSeason;
    }

    public void setCurrentEpisode(int currentEpisode) {
        this.currentEpisode = currentEpisode;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        TinDB tinDB = new TinDB(context);
        String languageOne = tinDB.getStringDefaultValue(Constants.COUNTRY_NAME, "English");
        String languageTwo = tinDB.getStringDefaultValue(Constants.COUNTRY_NAME_TWO, "English");
        // Any type other than "movie" is searched as a show.
        boolean show = !type.equals("movie");
        // Zero-padded for the release-name match, so season 2 episode 5 gives S02E05; Locale.US
        // keeps the digits ASCII.
        String episode = String.format(Locale.US, "S%02dE%02d", currentSeason, currentEpisode);
        try {
            String page = findTitlePage(Hosts.get(SITE + "/subtitles/searchbytitle?query="
                    + URLEncoder.encode(title, "UTF-8")), show);
            if (page == null) {
                return null;
            }
            Matcher row = ROW.matcher(Hosts.get(SITE + page));
            while (row.find() && !isCancelled()) {
                String language = row.group(2);
                String name = row.group(3);
                // languageOne wins when both names match, giving index 1; a row matching only
                // languageTwo gets index 0, and any other language is skipped.
                int index = language.equalsIgnoreCase(languageOne) ? 1 : language.equalsIgnoreCase(languageTwo) ? 0 : -1;
                // The release name is upper-cased before the check, so s02e05 in the name also
                // matches.
                if (index < 0 || show && currentEpisode > 0 && !name.toUpperCase(Locale.US).contains(episode)) {
                    continue;
                }
                Matcher button = BUTTON.matcher(Hosts.get(SITE + row.group(1)));
                // The link is read only from inside the download button's tag, not from the rest
                // of the page.
                Matcher href = button.find() ? HREF.matcher(button.group()) : null;
                if (href != null && href.find()) {
                    Subtitles item = new Subtitles();
                    item.setUrl(SITE + href.group(1));
                    item.setName(name);
                    item.setIndex(index);
                    item.setEncoding("UTF-8");
                    item.setSource(Constants.SUBSCENE_SOURCES);
                    item.setCountryName(language);
                    listener.getSubSceneSuccess(item);
                }
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    /**
     * The path of the first search result naming this title (and year, for a movie), or null.
     */
    private String findTitlePage(String results, boolean show) {
        String wanted = title;
        if (show) {
            wanted += " - " + (currentSeason <= ORDINALS.length ? ORDINALS[currentSeason - 1] : currentSeason + "th") + " Season";
        }
        // Ending the wanted text with " (" stops a longer title that starts the same way from
        // matching; for example, "Dune" will not match "Dune Part Two (2024)".
        wanted = (wanted + " (").toLowerCase(Locale.US);
        Matcher matcher = TITLE.matcher(results);
        while (matcher.find()) {
            String text = matcher.group(2).trim();
            // Movies must also show "(" followed by the year in the result text; shows rely on the
            // season text instead.
            if (text.toLowerCase(Locale.US).startsWith(wanted) && (show || text.contains("(" + year))) {
                return matcher.group(1);
            }
        }
        return null;
    }
}
