/*
 * Routes the stub server's account requests by host and shares three concurrent maps across all of
 * them: sign-in codes, the tokens issued for each service, and each Trakt token's lists. Trakt
 * sync bodies become keys such as m:ID or e:ID:S:E, each with a timestamp. The GET sync endpoints
 * rebuild those keys into movies, or into shows with their seasons.
 */
package com.valsanor.stub;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static com.valsanor.stub.Json.obj;
import static com.valsanor.stub.StubServer.json;

/**
 * Stand-in for the account services of the stub server: Trakt v2 (device sign-in, user settings,
 * watched history and collection kept per token, calendar), Real-Debrid (device sign-in, token
 * refresh, unrestrict), AllDebrid v4 (pin sign-in, unlock) and Premiumize (account info, direct
 * download). Codes are approved at once and tokens are random per sign-in; the tokens listed under
 * "accounts" in the catalogue are valid too.
 */
@SuppressWarnings("unchecked")
final class Accounts {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private final Catalogue cat;
    /** Trakt token -> list (history, collection, watchlist) -> entry (m:ID, e:ID:S:E, s:ID) -> time. */
    private final Map<String, Map<String, Map<String, String>>> trakt = new ConcurrentHashMap<>();
    /** Service -> valid tokens or keys. */
    private final Map<String, Set<String>> tokens = new ConcurrentHashMap<>();
    /** Device codes and pins -> what they hand out. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();

    Accounts(Catalogue cat) {
        this.cat = cat;
        for (Map.Entry<String, Object> e : ((Map<String, Object>) cat.root.get("accounts")).entrySet()) {
            valid(e.getKey()).addAll((List<String>) e.getValue());
        }
    }

    private synchronized Set<String> valid(String service) {
        if (!tokens.containsKey(service)) {
            tokens.put(service, Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>()));
        }
        return tokens.get(service);
    }

    private String issue(String service) {
        String token = random();
        valid(service).add(token);
        return token;
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    StubServer.Out route(StubServer.Req r) {
        switch (r.host) {
            case "api.trakt.tv":
                return trakt(r);
            case "api.real-debrid.com":
                return realDebrid(r);
            case "api.alldebrid.com":
                return allDebrid(r);
            case "www.premiumize.me":
                return premiumize(r);
            default:
                return StubServer.notFound();
        }
    }

    // ---- Trakt v2 ----

    private StubServer.Out trakt(StubServer.Req r) {
        if (r.path.equals("oauth/device/code")) {
            String device = random();
            codes.put(device, "trakt");
            return json(200, obj("device_code", device, "user_code", device.substring(0, 8).toUpperCase(),
                    "verification_url", "https://trakt.tv/activate", "expires_in", 600, "interval", 1));
        }
        if (r.path.equals("oauth/device/token")) {
            if (!"trakt".equals(codes.remove(r.q("code", "")))) {
                return json(404, obj("error", "invalid_device_code"));
            }
            return json(200, obj("access_token", issue("trakt"), "token_type", "bearer", "expires_in", 7776000,
                    "refresh_token", random(), "scope", "public", "created_at", Instant.now().getEpochSecond()));
        }
        // Any calendars path is answered without a token and with every show's episodes, so
        // calendars/my/... is not limited to the user's own shows as it is on Trakt.
        if (r.seg(0).equals("calendars")) {
            return json(200, calendar(r.seg(3), r.seg(4)));
        }
        if (r.auth == null || !valid("trakt").contains(r.auth)) {
            return json(401, obj("error", "invalid_token", "error_description", "The access token is invalid"));
        }
        if (r.path.equals("users/settings")) {
            return json(200, obj("user", obj("username", "stub-user", "private", false, "name", "Stub User", "vip", false,
                    "ids", obj("slug", "stub-user")), "account", obj("timezone", "UTC")));
        }
        String list = r.seg(1).equals("watched") ? "history" : r.seg(1);
        Map<String, String> entries = r.seg(0).equals("sync") ? state(r.auth).get(list) : null;
        // Trakt serves GET sync/watchlist, but this stub answers it with not found; the watchlist
        // can only be changed here, through POST.
        if (entries == null || r.method.equals("GET") && list.equals("watchlist")) {
            return StubServer.notFound();
        }
        if (r.method.equals("POST")) {
            boolean add = !r.seg(2).equals("remove");
            return json(add ? 201 : 200, change(entries, list, r.json instanceof Map ? (Map<String, Object>) r.json : obj(), add));
        }
        // GET sync/history gets the same movies-or-shows shape as sync/watched here, not Trakt's
        // list of individual history events.
        return json(200, listed(entries, r.seg(2), list.equals("history")));
    }

    /** The Trakt lists of one token; tests read them back through GET sync/watched and sync/collection. */
    private synchronized Map<String, Map<String, String>> state(String token) {
        if (!trakt.containsKey(token)) {
            Map<String, Map<String, String>> lists = new ConcurrentHashMap<>();
            for (String name : new String[]{"history", "collection", "watchlist"}) {
                lists.put(name, Collections.synchronizedMap(new LinkedHashMap<String, String>()));
            }
            trakt.put(token, lists);
        }
        return trakt.get(token);
    }

    private Map<String, Object> find(Map<String, Object> item, String type) {
        Object ids = item.get("ids");
        Object id = ids instanceof Map ? ((Map<String, Object>) ids).get("tmdb") : null;
        return id == null ? null : cat.find(type, Catalogue.num(id));
    }

    /**
     * Adds or removes the movies and shows of a sync body. A show with seasons names those seasons
     * (and episodes); one without names the whole show: every aired episode for the history, the
     * show itself for the collection and watchlist.
     */
    private Map<String, Object> change(Map<String, String> entries, String list, Map<String, Object> in, boolean add) {
        Map<String, Object> missing = obj("movies", new ArrayList<>(), "shows", new ArrayList<>());
        List<String> keys = new ArrayList<>();
        for (Map<String, Object> item : items(in, "movies")) {
            Map<String, Object> t = find(item, "movie");
            if (t == null) {
                ((List<Object>) missing.get("movies")).add(item);
            } else {
                keys.add("m:" + t.get("id"));
            }
        }
        for (Map<String, Object> item : items(in, "shows")) {
            Map<String, Object> t = find(item, "tv");
            List<Map<String, Object>> seasons = items(item, "seasons");
            if (t == null) {
                ((List<Object>) missing.get("shows")).add(item);
                continue;
            }
            if (seasons.isEmpty() && !list.equals("history")) {
                keys.add("s:" + t.get("id"));
                if (add) {
                    continue;
                }
            }
            for (Map<String, Object> e : cat.episodes()) {
                if (!e.get("show_id").equals(t.get("id"))) {
                    continue;
                }
                boolean wanted = seasons.isEmpty() && (!add || ((String) e.get("air_date")).compareTo(cat.today.toString()) <= 0);
                for (Map<String, Object> s : seasons) {
                    if (Catalogue.num(s.get("number")) == Catalogue.num(e.get("season_number"))) {
                        List<Map<String, Object>> episodes = items(s, "episodes");
                        wanted |= episodes.isEmpty();
                        for (Map<String, Object> one : episodes) {
                            wanted |= Catalogue.num(one.get("number")) == Catalogue.num(e.get("episode_number"));
                        }
                    }
                }
                if (wanted) {
                    keys.add("e:" + t.get("id") + ":" + e.get("season_number") + ":" + e.get("episode_number"));
                }
            }
        }
        int[] changed = new int[3];
        int[] existing = new int[3];
        String now = TIME.format(Instant.now());
        for (String key : keys) {
            int kind = "mes".indexOf(key.charAt(0));
            // Adding an entry that is already in the history counts it as existing and records no
            // second play, whereas Trakt's history keeps every play.
            boolean had = entries.containsKey(key);
            if (add != had) {
                if (add) {
                    entries.put(key, now);
                } else {
                    entries.remove(key);
                }
                changed[kind]++;
            } else {
                existing[kind]++;
            }
        }
        Map<String, Object> out = obj(add ? "added" : "deleted", obj("movies", changed[0], "episodes", changed[1], "shows", changed[2]));
        if (add) {
            out.put("existing", obj("movies", existing[0], "episodes", existing[1], "shows", existing[2]));
        }
        out.put("not_found", missing);
        return out;
    }

    private static List<Map<String, Object>> items(Map<String, Object> in, String key) {
        Object v = in.get(key);
        return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<Map<String, Object>>();
    }

    /** GET sync/watched/KIND and sync/collection/KIND: movies, or shows with their seasons and episodes. */
    private List<Object> listed(Map<String, String> entries, String kind, boolean watched) {
        List<Object> out = new ArrayList<>();
        Map<String, Map<String, Object>> shows = new LinkedHashMap<>();
        List<Map.Entry<String, String>> copy;
        synchronized (entries) {
            copy = new ArrayList<Map.Entry<String, String>>(new LinkedHashMap<>(entries).entrySet());
        }
        for (Map.Entry<String, String> e : copy) {
            String[] k = e.getKey().split(":");
            String at = e.getValue();
            boolean movie = k[0].equals("m");
            if (movie != kind.equals("movies")) {
                continue;
            }
            Map<String, Object> t = Catalogue.trakt(cat.find(movie ? "movie" : "tv", Long.parseLong(k[1])));
            if (movie) {
                out.add(watched ? obj("plays", 1, "last_watched_at", at, "last_updated_at", at, "movie", t) : obj("collected_at", at, "updated_at", at, "movie", t));
                continue;
            }
            Map<String, Object> show = shows.get(k[1]);
            if (show == null) {
                show = watched ? obj("plays", 0, "last_watched_at", at) : obj("last_collected_at", at);
                show.put("last_updated_at", at);
                show.put("show", t);
                show.put("seasons", new ArrayList<>());
                shows.put(k[1], show);
                out.add(show);
            }
            if (k[0].equals("e")) {
                if (watched) {
                    show.put("plays", (Integer) show.get("plays") + 1);
                }
                Map<String, Object> season = null;
                for (Map<String, Object> s : (List<Map<String, Object>>) show.get("seasons")) {
                    season = s.get("number").equals(Long.parseLong(k[2])) ? s : season;
                }
                if (season == null) {
                    season = obj("number", Long.parseLong(k[2]), "episodes", new ArrayList<>());
                    ((List<Object>) show.get("seasons")).add(season);
                }
                ((List<Object>) season.get("episodes")).add(obj("number", Long.parseLong(k[3]), watched ? "plays" : "collected_at", watched ? (Object) 1 : at));
            }
        }
        return out;
    }

    /** GET calendars/all/shows/START/DAYS: the episodes airing from START on, for DAYS days. */
    private List<Object> calendar(String start, String days) {
        String end = LocalDate.parse(start).plusDays(Long.parseLong(days)).toString();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> e : StubServer.sorted(cat.episodes(), "air_date", false)) {
            String air = (String) e.get("air_date");
            if (air.compareTo(start) >= 0 && air.compareTo(end) < 0) {
                // Every episode airs at 01:00 UTC here, and its trakt and tmdb ids are the same
                // number; Trakt gives each episode's own air time and ids.
                out.add(obj("first_aired", air + "T01:00:00.000Z", "episode", obj("season", e.get("season_number"), "number", e.get("episode_number"),
                        "title", e.get("name"), "ids", obj("trakt", e.get("id"), "tmdb", e.get("id"))),
                        "show", Catalogue.trakt(cat.find("tv", Catalogue.num(e.get("show_id"))))));
            }
        }
        return out;
    }

    // ---- Real-Debrid ----

    private StubServer.Out realDebrid(StubServer.Req r) {
        if (r.path.equals("oauth/v2/device/code")) {
            String device = random();
            codes.put("rd:" + device, "rd");
            return json(200, obj("device_code", device, "user_code", device.substring(0, 8).toUpperCase(), "interval", 1, "expires_in", 600,
                    "verification_url", "https://real-debrid.com/device"));
        }
        if (r.path.equals("oauth/v2/device/credentials")) {
            String device = "rd:" + r.q("code", "");
            if (!codes.containsKey(device)) {
                return json(403, obj("error", "permission_denied", "error_code", 9));
            }
            if (codes.get(device).equals("rd")) {
                codes.put(device, "stub-client-" + device.substring(3, 11) + ":" + random());
            }
            String[] client = codes.get(device).split(":");
            return json(200, obj("client_id", client[0], "client_secret", client[1]));
        }
        if (r.path.equals("oauth/v2/token")) {
            // the code is the device code of a sign-in (with its client) or a refresh token
            String code = r.q("code", "");
            // grant_type is never read, and a refresh token is accepted without its client id and
            // secret, both of which Real-Debrid requires.
            boolean device = (r.q("client_id") + ":" + r.q("client_secret")).equals(codes.get("rd:" + code));
            if (!device && !valid("realdebrid-refresh").contains(code)) {
                return json(400, obj("error", "invalid_grant", "error_code", 2));
            }
            codes.remove("rd:" + code);
            return json(200, obj("access_token", issue("realdebrid"), "expires_in", 3600, "token_type", "Bearer", "refresh_token", issue("realdebrid-refresh")));
        }
        if (r.auth == null || !valid("realdebrid").contains(r.auth)) {
            return json(401, obj("error", "bad_token", "error_code", 8));
        }
        Catalogue.Link l = r.path.equals("rest/1.0/unrestrict/link") ? cat.resolve(r.q("link")) : null;
        if (l == null) {
            return json(503, obj("error", "hoster_unsupported", "error_code", 16));
        }
        // mimeType and chunks are the same for every file here, where Real-Debrid reports them per
        // file.
        return json(200, obj("id", l.code, "filename", l.name(), "mimeType", "video/mp4", "filesize", l.bytes(), "link", r.q("link"),
                "host", l.host, "chunks", 16, "download", l.file(), "streamable", 1));
    }

    // ---- AllDebrid v4 ----

    private StubServer.Out allDebrid(StubServer.Req r) {
        if (r.path.equals("v4/pin/get")) {
            String check = random();
            String pin = check.substring(0, 4).toUpperCase();
            codes.put(pin + ":" + check, "");
            return json(200, obj("status", "success", "data", obj("pin", pin, "check", check, "expires_in", 600,
                    "user_url", "https://alldebrid.com/pin/?pin=" + pin, "base_url", "https://alldebrid.com/pin/",
                    "check_url", "https://api.alldebrid.com/v4/pin/check?agent=" + r.q("agent", "") + "&check=" + check + "&pin=" + pin)));
        }
        if (r.path.equals("v4/pin/check")) {
            String key = r.q("pin", "") + ":" + r.q("check", "");
            String apikey = codes.get(key);
            if (apikey == null) {
                return json(200, obj("status", "error", "error", obj("code", "PIN_INVALID", "message", "The pin is invalid")));
            }
            if (apikey.isEmpty()) {
                apikey = issue("alldebrid");
                codes.put(key, apikey);
            }
            return json(200, obj("status", "success", "data", obj("activated", true, "expires_in", 600, "apikey", apikey)));
        }
        if (!valid("alldebrid").contains(r.q("token", ""))) {
            return json(200, obj("status", "error", "error", obj("code", "AUTH_BAD_APIKEY", "message", "The auth apikey is invalid")));
        }
        Catalogue.Link l = r.path.equals("v4/link/unlock") ? cat.resolve(r.q("link")) : null;
        if (l == null) {
            return json(200, obj("status", "error", "error", obj("code", "LINK_HOST_NOT_SUPPORTED", "message", "This host or link is not supported")));
        }
        return json(200, obj("status", "success", "data", obj("link", l.file(), "host", l.host.replaceAll("\\..*", ""), "filename", l.name(),
                "filesize", l.bytes(), "id", l.code, "streaming", new ArrayList<>())));
    }

    // ---- Premiumize ----

    private StubServer.Out premiumize(StubServer.Req r) {
        String key = r.q("apikey", "");
        if (!valid("premiumize").contains(key)) {
            return json(200, obj("status", "error", "message", "Not logged in."));
        }
        if (r.path.equals("api/account/info")) {
            // customer_id comes from the key's hash, and premium_until and the usage figures are
            // fixed, where Premiumize gives the account's own values.
            return json(200, obj("status", "success", "customer_id", Math.abs(key.hashCode()), "premium_until",
                    Instant.now().getEpochSecond() + 30 * 86400L, "limit_used", 0.05, "space_used", 0.0));
        }
        Catalogue.Link l = r.path.equals("api/transfer/directdl") ? cat.resolve(r.q("src")) : null;
        if (l == null) {
            return json(200, obj("status", "error", "message", "Could not find any files for this link."));
        }
        List<Object> content = new ArrayList<>();
        content.add(obj("path", l.name(), "size", l.bytes(), "link", l.file(), "stream_link", l.file(), "transcode_status", "finished"));
        return json(200, obj("status", "success", "location", l.file(), "filename", l.name(), "filesize", l.bytes(), "content", content));
    }
}
