/*
 * Reads stub/catalogue.json at construction and marks each movie and show with its media_type. It
 * turns numeric day offsets into ISO dates counted from today, and expands each show's lists of
 * episode names into season and episode objects. Lookups, TMDB-style list and detail maps, Trakt
 * short forms and link entries are all then answered from the in-memory titles list.
 */
package com.valsanor.stub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.valsanor.stub.Json.obj;

/**
 * Stand-in data of the stub server: the catalogue file stub/catalogue.json (movies, shows with
 * seasons and episodes, genres, lists, link and subtitle entries), with the relative dates turned
 * into real ones at load and the TMDB-style shapes the server answers with.
 */
@SuppressWarnings("unchecked")
final class Catalogue {
    /** Embed hosts of the link entries and the key that starts their file codes. */
    static final String[][] EMBEDS = {{"mixdrop.co", "md", "https://mixdrop.co/e/"}, {"supervideo.tv", "sv", "https://supervideo.tv/e/"},
            {"oogly.io", "oo", "https://oogly.io/e/"}, {"abcvideo.cc", "ab", "https://abcvideo.cc/e/"}, {"openload.co", "ol", "https://openload.co/embed/"}};
    static final String MEDIA = "https://media.example/v/";
    private static final Pattern CODE = Pattern.compile("([a-z]{2})?(\\d+)(?:s(\\d+)e(\\d+))?(?:-(\\w+))?");

    final Map<String, Object> root;
    final List<Map<String, Object>> titles = new ArrayList<>();
    /**
     * Offset dates are fixed against this value, so release and air dates shift with the day the
     * stub starts rather than staying constant.
     */
    final LocalDate today = LocalDate.now();

    Catalogue() {
        try (InputStream in = Catalogue.class.getResourceAsStream("/stub/catalogue.json")) {
            root = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Map<String, Object> m : (List<Map<String, Object>>) root.get("movies")) {
            m.put("media_type", "movie");
            m.put("release_date", date(m.get("release_date")));
            titles.add(m);
        }
        for (Map<String, Object> s : (List<Map<String, Object>>) root.get("shows")) {
            s.put("media_type", "tv");
            List<Map<String, Object>> seasons = new ArrayList<>();
            long id = num(s.get("id"));
            int n = 0;
            for (Map<String, Object> raw : (List<Map<String, Object>>) s.get("seasons")) {
                n++;
                // A season may give its own number (0 for specials); the others count up from 1.
                n = raw.containsKey("number") ? (int) num(raw.get("number")) : n;
                long start = num(raw.get("start"));
                List<Map<String, Object>> episodes = new ArrayList<>();
                int e = 0;
                for (Object name : (List<Object>) raw.get("episodes")) {
                    e++;
                    // Every episode's overview, still path and id are generated here from the show
                    // and numbers, with air dates one week apart from the season's start offset,
                    // rather than being stored per episode.
                    episodes.add(obj("id", id * 10000 + n * 100 + e, "name", name, "overview", s.get("name") + " season " + n + ", episode " + e + ": " + name + ".",
                            "episode_number", e, "season_number", n, "air_date", date(start + 7L * (e - 1)), "still_path", "/" + id + "s" + n + "e" + e + ".jpg", "show_id", id));
                }
                seasons.add(obj("id", id * 100 + n, "name", "Season " + n, "season_number", n, "air_date", date(start), "episode_count", episodes.size(),
                        "poster_path", "/" + id + "s" + n + ".jpg", "overview", "Season " + n + " of " + s.get("name") + ".", "episodes", episodes));
            }
            s.put("seasons", seasons);
            s.put("first_air_date", seasons.get(0).get("air_date"));
            titles.add(s);
        }
    }

    static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim());
    }

    String date(Object value) {
        return value instanceof Number ? today.plusDays(((Number) value).longValue()).toString() : (String) value;
    }

    static String type(Map<String, Object> t) {
        return (String) t.get("media_type");
    }

    static String title(Map<String, Object> t) {
        return (String) (t.containsKey("title") ? t.get("title") : t.get("name"));
    }

    static String date(Map<String, Object> t) {
        return (String) (t.containsKey("title") ? t.get("release_date") : t.get("first_air_date"));
    }

    static String year(Map<String, Object> t) {
        return date(t).substring(0, 4);
    }

    Map<String, Object> find(String type, long id) {
        for (Map<String, Object> t : titles) {
            if (num(t.get("id")) == id && (type == null || type.equals(type(t)))) {
                return t;
            }
        }
        return null;
    }

    List<Map<String, Object>> of(String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : titles) {
            if (type.matches("all|multi") || type.equals(type(t))) {
                list.add(t);
            }
        }
        return list;
    }

    static Map<String, Object> season(Map<String, Object> show, long number) {
        for (Map<String, Object> s : (List<Map<String, Object>>) show.get("seasons")) {
            if (num(s.get("season_number")) == number) {
                return s;
            }
        }
        return null;
    }

    static Map<String, Object> episode(Map<String, Object> show, long season, long number) {
        Map<String, Object> s = season(show, season);
        if (s != null) {
            for (Map<String, Object> e : (List<Map<String, Object>>) s.get("episodes")) {
                if (num(e.get("episode_number")) == number) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Every episode of every show, in air order per show. */
    List<Map<String, Object>> episodes() {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> show : of("tv")) {
            for (Map<String, Object> s : (List<Map<String, Object>>) show.get("seasons")) {
                all.addAll((List<Map<String, Object>>) s.get("episodes"));
            }
        }
        return all;
    }

    /** The list entry of a title, as TMDB lists, searches and discover give it. */
    static Map<String, Object> item(Map<String, Object> t) {
        boolean movie = "movie".equals(type(t));
        Map<String, Object> m = obj("id", t.get("id"), "media_type", type(t), movie ? "title" : "name", title(t),
                movie ? "release_date" : "first_air_date", date(t));
        for (String key : new String[]{"overview", "poster_path", "backdrop_path", "genre_ids", "vote_average", "popularity"}) {
            m.put(key, t.get(key));
        }
        return m;
    }

    /** The details of a title, as TMDB's /movie/{id} and /tv/{id} give them. */
    Map<String, Object> details(Map<String, Object> t) {
        Map<String, Object> m = item(t);
        m.remove("genre_ids");
        m.put("genres", genres(type(t), (List<Object>) t.get("genre_ids")));
        if ("movie".equals(type(t))) {
            m.put("runtime", t.get("runtime"));
            m.put("imdb_id", t.get("imdb_id"));
        } else {
            List<Object> seasons = new ArrayList<>();
            for (Map<String, Object> s : (List<Map<String, Object>>) t.get("seasons")) {
                Map<String, Object> copy = new LinkedHashMap<>(s);
                copy.remove("episodes");
                seasons.add(copy);
            }
            // The single show runtime becomes a one-element list here.
            m.put("episode_run_time", Collections.singletonList(t.get("runtime")));
            m.put("number_of_seasons", seasons.size());
            m.put("seasons", seasons);
        }
        return m;
    }

    List<Object> genres(String type, List<Object> only) {
        List<Object> list = new ArrayList<>();
        for (List<Object> g : (List<List<Object>>) ((Map<String, Object>) root.get("genres")).get(type)) {
            if (only == null || only.contains(g.get(0))) {
                list.add(obj("id", g.get(0), "name", g.get(1)));
            }
        }
        return list;
    }

    /** Trakt's short form of a title. */
    static Map<String, Object> trakt(Map<String, Object> t) {
        long id = num(t.get("id"));
        // The trakt id is simply the TMDB id, whereas Trakt numbers titles with its own ids.
        return obj("title", title(t), "year", Long.parseLong(year(t)), "ids", obj("trakt", id, "slug", slug(title(t)),
                "imdb", t.get("imdb_id"), "tmdb", id));
    }

    static String slug(String text) {
        return text.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    /** Code of a title or episode used in link and subtitle file names: 1001 or 2002s1e3. */
    static String code(Map<String, Object> t, long season, long episode) {
        return t.get("id") + ("movie".equals(type(t)) ? "" : "s" + season + "e" + episode);
    }

    /** One playable link found from any link or file URL the server hands out. */
    static final class Link {
        Map<String, Object> title;
        long season;
        long episode;
        String host;
        String label;
        double size;
        String code;

        long bytes() {
            return (long) (size * 1024 * 1024 * 1024);
        }

        String file() {
            return MEDIA + code + (label == null ? "" : "-" + label) + ".mp4";
        }

        String name() {
            String t = title(title).replace(' ', '.');
            return (season > 0 ? t + ".S" + season + "E" + episode : t + "." + year(title)) + "." + (label == null ? "720p" : label) + ".mp4";
        }
    }

    /** The link entries of a title or episode: direct files first, then embed pages. */
    List<Link> links(Map<String, Object> t, long season, long episode) {
        List<Link> list = new ArrayList<>();
        if (!"movie".equals(type(t)) && episode(t, season, episode) == null) {
            return list;
        }
        double size = 0;
        for (List<Object> entry : (List<List<Object>>) t.get("links")) {
            Link l = new Link();
            l.title = t;
            l.season = "movie".equals(type(t)) ? 0 : season;
            l.episode = "movie".equals(type(t)) ? 0 : episode;
            l.host = (String) entry.get(0);
            if (entry.size() > 1) {
                l.label = (String) entry.get(1);
                l.size = ((Number) entry.get(2)).doubleValue();
                size = size == 0 ? l.size : size;
                l.code = code(t, season, episode);
            } else {
                l.size = size;
                l.code = embed(l.host)[1] + code(t, season, episode);
            }
            list.add(l);
        }
        return list;
    }

    static String[] embed(String host) {
        for (String[] e : EMBEDS) {
            if (e[0].equals(host)) {
                return e;
            }
        }
        return null;
    }

    /** Finds the link behind an embed page URL, a media file URL, or a bare file code. */
    Link resolve(String url) {
        if (url == null) {
            return null;
        }
        String code = url.replaceAll("[?#].*", "");
        code = code.substring(code.lastIndexOf('/') + 1).replaceAll("\\.(html|mp4)$", "");
        Matcher m = CODE.matcher(code);
        if (!m.matches()) {
            return null;
        }
        Map<String, Object> t = find(m.group(3) == null ? "movie" : "tv", Long.parseLong(m.group(2)));
        if (t == null) {
            return null;
        }
        long season = m.group(3) == null ? 0 : Long.parseLong(m.group(3));
        long episode = m.group(4) == null ? 0 : Long.parseLong(m.group(4));
        for (Link l : links(t, season, episode)) {
            String[] e = embed(l.host);
            boolean same = m.group(1) == null ? e == null && (m.group(5) == null || m.group(5).equals(l.label))
                    : e != null && e[1].equals(m.group(1));
            if (same) {
                return l;
            }
        }
        return null;
    }
}
