/*
 * Builds the URL, body and headers for each remote call and hands them to one private request
 * method. That method runs the call through Hosts when the Observable is subscribed and emits the
 * parsed JSON once. TMDB calls go through tmdb(), which appends the API key and any query. Trakt
 * calls go through trakt(), which adds the version and client headers and, when a token is given,
 * bearer authorization. The other services build their URLs directly. Errors, including HTTP
 * statuses of 400 or above, arrive as onError.
 */
package com.valsanor.net.network;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.TinDB;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

/**
 * The remote APIs of the app: the TMDB catalogue, Trakt sync and calendar, the three debrid
 * services and OpenSubtitles. Every call returns the parsed JSON body on the io scheduler; callers
 * only choose the thread they observe on.
 */
public class TraktMovieApi {
    private static final String TMDB = "https://api.themoviedb.org/3/";
    /**
     * Sent as the api_key query parameter on every TMDB call, including the version 4 list call.
     */
    private static final String TMDB_KEY = "TMDB_API_KEY_PLACEHOLDER";
    private static final String TRAKT = "https://api.trakt.tv/";
    /**
     * Sent as the trakt-api-key header on every Trakt call, and as client_id in both device
     * sign-in bodies.
     */
    private static final String TRAKT_CLIENT_ID = "TRAKT_CLIENT_ID_PLACEHOLDER";
    private static final String TRAKT_CLIENT_SECRET = "TRAKT_CLIENT_SECRET_PLACEHOLDER";
    private static final String REAL_DEBRID = "https://api.real-debrid.com/";
    // Exchanged at sign-in for the user's own client id and secret
    private static final String REAL_DEBRID_CLIENT_ID = "REAL_DEBRID_CLIENT_ID_PLACEHOLDER";
    private static final String PREMIUMIZE = "https://www.premiumize.me/api/";
    private static final String OPENSUB = "https://rest.opensubtitles.org/search/";
    /**
     * Sent as the X-User-Agent header on both subtitle searches.
     */
    private static final String OPENSUB_AGENT = "TemporaryUserAgent";

    // TMDB

    public static Observable<JsonElement> getCategory(Context context, String type) {
        // type goes into the path unchanged, so "movie" gives genre/movie/list.
        return tmdb("genre/" + type + "/list");
    }

    public static Observable<JsonElement> getCollectionThemovieDb(int listId, Context context, int page) {
        // This call uses version 4 of the API, so it builds the full URL itself instead of going
        // through tmdb(), whose base is fixed to version 3.
        return request("GET", "https://api.themoviedb.org/4/list/" + listId + "?page=" + page + "&api_key=" + TMDB_KEY, null);
    }

    public static Observable<JsonElement> getDisCover(Context context, int page, String year, String type) {
        // Starts the query with page, then appends the year filter and the adult flag, each of
        // which begins with &. For example, page 2, year "2019" and type "tv" give
        // page=2&first_air_date_year=2019&include_adult=false when the setting is off.
        return tmdb("discover/" + type, "page=" + page + yearFilter(year, type) + adult(context));
    }

    public static Observable<JsonElement> getDetailCategory(Context context, String genreId, int page, String type, String year) {
        // Same as getDisCover with a genre filter placed between page and year; genreId is
        // inserted without encoding.
        return tmdb("discover/" + type, "page=" + page + "&with_genres=" + genreId + yearFilter(year, type) + adult(context));
    }

    public static Observable<JsonElement> getListType(Context context, int page, String type, String list) {
        // type and list form the path, so "movie" and "popular" give movie/popular; no adult flag
        // is added.
        return tmdb(type + "/" + list, "page=" + page);
    }

    public static Observable<JsonElement> getTrending(Context context, int page, String type) {
        return tmdb("trending/" + type + "/week", "page=" + page);
    }

    public static Observable<JsonElement> getSuggest(Context context, String query) {
        // No page parameter is sent. The query text is URL-encoded, so a space becomes +.
        return tmdb("search/multi", "query=" + encode(query) + adult(context));
    }

    public static Observable<JsonElement> searchData(Context context, String query, int page, String type) {
        return tmdb("search/" + type, "query=" + encode(query) + "&page=" + page + adult(context));
    }

    public static Observable<JsonElement> getDetails(Context context, String type, long id) {
        return tmdb(type + "/" + id);
    }

    public static Observable<JsonElement> getExternalIds(Context context, String type, long id) {
        return tmdb(type + "/" + id + "/external_ids");
    }

    public static Observable<JsonElement> getListEpisode(Context context, String showId, String seasonNumber) {
        // Both values are strings placed in the path as given.
        return tmdb("tv/" + showId + "/season/" + seasonNumber);
    }

    public static Observable<JsonElement> getTrailer(Context context, String type, long id) {
        return tmdb(type + "/" + id + "/videos");
    }

    public static Observable<JsonElement> getSeeAlso(Context context, String type, long id) {
        return tmdb(type + "/" + id + "/similar");
    }

    // Trakt: kind is "movies" or "shows"; the items are wrapped as {kind: items}

    public static Observable<JsonElement> getCollectionTrakt(String kind, String token) {
        return trakt("GET", "sync/collection/" + kind, null, token);
    }

    public static Observable<JsonElement> getHistory(String token, String kind) {
        return trakt("GET", "sync/watched/" + kind, null, token);
    }

    public static Observable<JsonElement> addCollectionTrakt(JsonArray items, String kind, String token) {
        // Wraps items as {kind: items}, so kind "movies" gives {"movies": [...]}. The body starts
        // with {, so Hosts sends it as JSON; the same holds for every Trakt POST below.
        return trakt("POST", "sync/collection", wrap(kind, items), token);
    }

    public static Observable<JsonElement> removeCollectionTrakt(JsonArray items, String kind, String token) {
        return trakt("POST", "sync/collection/remove", wrap(kind, items), token);
    }

    public static Observable<JsonElement> addHistory(JsonArray items, String kind, String token) {
        return trakt("POST", "sync/history", wrap(kind, items), token);
    }

    public static Observable<JsonElement> removeHistory(JsonArray items, String kind, String token) {
        return trakt("POST", "sync/history/remove", wrap(kind, items), token);
    }

    public static Observable<JsonElement> addWatchList(JsonArray items, String kind, String token) {
        return trakt("POST", "sync/watchlist", wrap(kind, items), token);
    }

    // Trakt device sign-in: the code, then the token once the user entered it (an error until then)

    public static Observable<JsonElement> getCodeTrakt() {
        JsonObject body = new JsonObject();
        body.addProperty("client_id", TRAKT_CLIENT_ID);
        // No token is passed, so trakt() sends no Authorization header, since sign-in comes before
        // there is one.
        return trakt("POST", "oauth/device/code", body, null);
    }

    public static Observable<JsonElement> getTokenTrakt(String deviceCode) {
        JsonObject body = new JsonObject();
        body.addProperty("code", deviceCode);
        body.addProperty("client_id", TRAKT_CLIENT_ID);
        body.addProperty("client_secret", TRAKT_CLIENT_SECRET);
        // Sends the client secret in the JSON body together with the device code that getCodeTrakt
        // returned.
        return trakt("POST", "oauth/device/token", body, null);
    }

    public static Observable<JsonElement> getUserTrakt(String token) {
        return trakt("GET", "users/settings", null, token);
    }

    /**
     * The episodes of the given kind airing on that day (yyyy-MM-dd), for all users.
     */
    public static Observable<JsonElement> getCalendar(String date, String kind) {
        // Sent without a token, so it works while signed out.
        return trakt("GET", "calendars/all/" + kind + "/" + date + "/1", null, null);
    }

    // Real-Debrid

    public static Observable<JsonElement> getLinkRealDebrid(String link, String tokenType, String token) {
        // Sent as form data because the body does not start with {. The link is URL-encoded, and
        // the header value is tokenType and token joined by a space, as in "Bearer abc".
        return request("POST", REAL_DEBRID + "rest/1.0/unrestrict/link", "link=" + encode(link),
                "Authorization", tokenType + " " + token);
    }

    // Real-Debrid device sign-in: the code, then the user's client id and secret (an error until
    // the code is entered), then getTokenRealDebrid with the device code

    public static Observable<JsonElement> getCodeRealDebrid() {
        // A GET with all parameters in the query string; the device code it returns is what
        // getCredentialsRealDebrid and getTokenRealDebrid take.
        return request("GET", REAL_DEBRID + "oauth/v2/device/code?client_id=" + REAL_DEBRID_CLIENT_ID
                + "&new_credentials=yes", null);
    }

    public static Observable<JsonElement> getCredentialsRealDebrid(String deviceCode) {
        return request("GET", REAL_DEBRID + "oauth/v2/device/credentials?client_id=" + REAL_DEBRID_CLIENT_ID
                + "&code=" + encode(deviceCode), null);
    }

    /**
     * The token for a device code, or a new one for a refresh token: Real-Debrid takes both as code.
     */
    public static Observable<JsonElement> getTokenRealDebrid(String clientId, String clientSecret, String refreshToken) {
        // Form body in which every value is encoded, including the grant_type URL, whose : and /
        // become %3A and %2F.
        return request("POST", REAL_DEBRID + "oauth/v2/token", "client_id=" + encode(clientId)
                + "&client_secret=" + encode(clientSecret) + "&code=" + encode(refreshToken)
                + "&grant_type=" + encode("http://oauth.net/grant_type/device/1.0"));
    }

    // AllDebrid: the callers build the whole URL

    public static Observable<JsonElement> getLinkAllDebrid(String url) {
        // The URL is used as given, with no encoding or key added here; the same holds for the
        // other two AllDebrid calls.
        return request("GET", url, null);
    }

    public static Observable<JsonElement> getPinAllDebrid(String url) {
        return request("GET", url, null);
    }

    public static Observable<JsonElement> getTokenAllDebrid(String url) {
        return request("GET", url, null);
    }

    // Premiumize

    public static Observable<JsonElement> loginPremiumize(String apiKey) {
        // The key travels encoded in the query string.
        return request("GET", PREMIUMIZE + "account/info?apikey=" + encode(apiKey), null);
    }

    public static Observable<JsonElement> directLink(String apiKey, String link) {
        // The key stays in the query string, while the link to convert goes in the form body as
        // src.
        return request("POST", PREMIUMIZE + "transfer/directdl?apikey=" + encode(apiKey), "src=" + encode(link));
    }

    // OpenSubtitles: imdb is the id without "tt", language the ISO 639-2 code

    public static Observable<JsonElement> getOpensubMovie(String imdb, String language) {
        // Builds a path like imdbid-1234567/sublanguageid-eng; neither value is encoded.
        return request("GET", OPENSUB + "imdbid-" + imdb + "/sublanguageid-" + language, null,
                "X-User-Agent", OPENSUB_AGENT);
    }

    public static Observable<JsonElement> getOpensubTvShow(int season, int episode, String imdb, String language) {
        // The episode comes before the id and the season, so season 1, episode 2 gives
        // episode-2/imdbid-.../season-1/sublanguageid-...
        return request("GET", OPENSUB + "episode-" + episode + "/imdbid-" + imdb + "/season-" + season
                + "/sublanguageid-" + language, null, "X-User-Agent", OPENSUB_AGENT);
    }

    private static Observable<JsonElement> tmdb(String path) {
        return tmdb(path, null);
    }

    private static Observable<JsonElement> tmdb(String path, String query) {
        // The key always comes first and any query is joined with &, so tmdb("trending/tv/week",
        // "page=1") gives .../3/trending/tv/week?api_key=...&page=1.
        return request("GET", TMDB + path + "?api_key=" + TMDB_KEY + (query == null ? "" : "&" + query), null);
    }

    /**
     * The "Adult videos" setting, as the catalogue's include_adult parameter of discover and search.
     */
    private static String adult(Context context) {
        // Reads the setting through a new TinDB each time a request is built; the boolean prints
        // as true or false.
        return "&include_adult=" + new TinDB(context).getBoolean(Constants.ADULT);
    }

    /**
     * Year "all" means no filter; discover names the year parameter differently per type.
     */
    private static String yearFilter(String year, String type) {
        if (year == null || year.equals("all")) {
            return "";
        }
        // Any type other than "movie" uses the show parameter, so year "2020" with type "tv" gives
        // &first_air_date_year=2020.
        return (type.equals("movie") ? "&year=" : "&first_air_date_year=") + year;
    }

    private static Observable<JsonElement> trakt(String method, String path, JsonObject body, String token) {
        String json = body == null ? null : body.toString();
        // Without a token the request carries only the two Trakt headers, which is what the
        // sign-in and calendar calls use.
        if (token == null) {
            return request(method, TRAKT + path, json, "trakt-api-version", "2", "trakt-api-key", TRAKT_CLIENT_ID);
        }
        return request(method, TRAKT + path, json, "trakt-api-version", "2", "trakt-api-key", TRAKT_CLIENT_ID,
                "Authorization", "Bearer " + token);
    }

    private static JsonObject wrap(String kind, JsonArray items) {
        JsonObject body = new JsonObject();
        body.add(kind, items);
        return body;
    }

    /**
     * null becomes an empty string. UTF-8 is always supported in Java, so the catch exists only to
     * satisfy the checked exception.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The one request pattern: run the call through Hosts when subscribed, on the io scheduler.
     */
    private static Observable<JsonElement> request(final String method, final String url, final String body,
                                                   final String... headers) {
        // Observable.create defers the call until subscription, so each subscriber, including a
        // resubscription after an error, makes a fresh request.
        return Observable.create(new ObservableOnSubscribe<JsonElement>() {
            @Override
            public void subscribe(ObservableEmitter<JsonElement> emitter) {
                try {
                    // Hosts.request throws for statuses of 400 and above, so only successful
                    // bodies reach the parser. A body that is not valid JSON makes JsonParser
                    // throw, which goes to the same catch.
                    emitter.onNext(JsonParser.parseString(Hosts.request(method, url, body, headers)));
                    emitter.onComplete();
                } catch (Exception e) {
                    // A request its screen has given up on ends quietly, not as an app crash.
                    emitter.tryOnError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
