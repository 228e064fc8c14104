/*
 * Serves every stubbed host from one JDK HttpServer on 127.0.0.1. handle turns each request into a
 * Req, and route picks the service from its first path segment. The chosen branch builds an Out,
 * which handle writes, turning any RuntimeException into a 400 JSON error. All branches share one
 * Catalogue, while Accounts and Subtitles take their own hosts. config() and stop() share system
 * properties under the CONFIG prefix.
 */
package com.valsanor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.valsanor.stub.Json.obj;

/**
 * Stand-in for every web service the app calls, on this machine: the TMDB v3 catalogue and its
 * image CDN, Trakt v2, Real-Debrid, AllDebrid v4, Premiumize, OpenSubtitles REST search, Subscene
 * pages, the app's config JSON, the link provider (links.example/getlink) and the embed and file
 * hosts the links point at. Plain JDK HTTP server, data from stub/catalogue.json, state in memory.
 * The first path segment names the original host (see com.valsanor.net.network.Hosts):
 * GET /api.themoviedb.org/3/discover/movie?page=2. Sign-ins are a plain stand-in: codes are
 * approved at once and tokens are random per sign-in.
 */
@SuppressWarnings("unchecked")
public final class StubServer implements HttpHandler {
    /**
     * Config fields set by config() live in system properties under this prefix, so that a test's
     * class loader (Robolectric's) and the one of a server started by a @ClassRule see the same values.
     */
    private static final String CONFIG = "valsanor.stub.config.";
    /** TMDB's 20 results per page; a test may lower it (server started by a @Rule) to page the small catalogue. */
    public static volatile int pageSize = 20;

    final Catalogue cat = new Catalogue();
    private final Accounts accounts = new Accounts(cat);
    private final Subtitles subtitles = new Subtitles(cat);
    private final HttpServer http;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts on 127.0.0.1 and a free port and points every remote host of the app at it. */
    public static StubServer start() {
        try {
            StubServer server = new StubServer(0);
            System.setProperty("valsanor.host", server.base());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(CONFIG)) {
                System.clearProperty(name);
            }
        }
    }

    /** Sets one field of the config JSON (for tests: a higher update_build ...) until stop(). */
    public static void config(String key, Object value) {
        System.setProperty(CONFIG + key, Json.write(value));
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub server on " + server.base());
    }

    /** One request: the original host, the path segments after it, query and form fields, a JSON body. */
    static final class Req {
        String method;
        String host;
        String path;
        String rawQuery;
        String[] seg;
        final Map<String, String> q = new LinkedHashMap<>();
        Object json;
        String auth;

        String q(String key) {
            return q.get(key);
        }

        String q(String key, String other) {
            String v = q.get(key);
            return v == null || v.isEmpty() ? other : v;
        }

        String seg(int i) {
            return i < seg.length ? seg[i] : "";
        }

        int page() {
            return Math.max(1, Integer.parseInt(q("page", "1")));
        }
    }

    /** A reply other than a plain 200 JSON one. */
    static final class Out {
        final int code;
        final String type;
        final byte[] body;

        Out(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static Out json(int code, Object value) {
        return new Out(code, "application/json", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    static Out html(int code, String text) {
        return new Out(code, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Out notFound() {
        return json(404, obj("status_code", 34, "status_message", "The resource you requested could not be found.", "success", false));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Out out;
        try {
            out = route(read(ex));
        } catch (RuntimeException e) {
            // Any runtime failure, such as a non-numeric page, answers 400 with the Java exception
            // text instead of the error body the real service would send.
            out = json(400, obj("error", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(out.code, head ? -1 : out.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) {
                os.write(out.body);
            }
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String raw = ex.getRequestURI().getRawPath();
        String[] parts = raw.substring(1).split("/", 2);
        r.host = parts[0];
        r.path = parts.length > 1 ? parts[1] : "";
        List<String> segs = new ArrayList<>();
        for (String s : r.path.split("/")) {
            if (!s.isEmpty()) {
                segs.add(URLDecoder.decode(s, "UTF-8"));
            }
        }
        r.seg = segs.toArray(new String[0]);
        r.rawQuery = ex.getRequestURI().getRawQuery();
        form(r.rawQuery, r.q);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{") || body.startsWith("[")) {
            r.json = Json.parse(body);
            if (r.json instanceof Map) {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) r.json).entrySet()) {
                    if (!(e.getValue() instanceof Map || e.getValue() instanceof List)) {
                        r.q.put(e.getKey(), String.valueOf(e.getValue()));
                    }
                }
            }
        } else {
            form(body, r.q);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        r.auth = auth == null ? null : auth.substring(auth.indexOf(' ') + 1).trim();
        return r;
    }

    private static void form(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private Out route(Req r) throws IOException {
        switch (r.host) {
            case "api.themoviedb.org":
                return tmdb(r);
            case "image.tmdb.org":
                // Whatever size segment the image path asks for, the reply is the same 40 by 60
                // solid PNG, while TMDB's image CDN serves the picture at the requested width.
                return new Out(200, "image/png", png(r.path));
            case "config.example":
                return json(200, config());
            case "links.example":
                return r.seg(0).equals("getlink") ? json(200, links(r)) : notFound();
            case "media.example":
                return media(r);
            case "rest.opensubtitles.org":
            case "dl.opensubtitles.org":
            case "subscene.com":
                return subtitles.route(r);
            default:
                if (Catalogue.embed(r.host) != null) {
                    return embed(r);
                }
                // Outside players the settings download from their own hosts
                if (r.path.endsWith(".apk")) {
                    return media(r);
                }
                return accounts.route(r);
        }
    }

    // ---- TMDB v3 (and the v4 list) ----

    private Out tmdb(Req r) {
        // api_key and language are never read, so a request without a key succeeds here, where
        // TMDB answers 401.
        String a = r.seg(1);
        String b = r.seg(2);
        boolean typed = a.equals("movie") || a.equals("tv");
        if (a.equals("genre")) {
            return json(200, obj("genres", cat.genres(b, null)));
        }
        if (a.equals("discover") || a.equals("search") || a.equals("trending") || typed && !b.matches("\\d+")) {
            return json(200, page(titles(typed ? a : b, typed ? b : a, r), r));
        }
        if (a.equals("list")) {
            return list(r);
        }
        Map<String, Object> t = typed ? cat.find(a, Long.parseLong(b)) : null;
        String part = r.seg(3);
        if (t == null) {
            return notFound();
        }
        if (part.isEmpty()) {
            return json(200, cat.details(t));
        }
        if (part.equals("external_ids")) {
            return json(200, obj("id", t.get("id"), "imdb_id", t.get("imdb_id")));
        }
        if (part.equals("videos")) {
            List<Object> results = new ArrayList<>();
            for (Object key : (List<Object>) t.get("videos")) {
                // Trailer entries carry fixed values (English, YouTube, size 1080, type Trailer)
                // and names numbered in catalogue order.
                results.add(obj("iso_639_1", "en", "name", Catalogue.title(t) + " - Trailer " + (results.size() + 1),
                        "key", key, "site", "YouTube", "size", 1080, "type", "Trailer", "id", key + "v"));
            }
            return json(200, obj("id", t.get("id"), "results", results));
        }
        if (part.equals("similar")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object other : (List<Object>) t.get("similar")) {
                list.add(cat.find(a, Catalogue.num(other)));
            }
            return json(200, page(list, r));
        }
        Map<String, Object> season = part.equals("season") ? Catalogue.season(t, Long.parseLong(r.seg(4))) : null;
        return season == null ? notFound() : json(200, season);
    }

    /**
     * The titles of a type ("all" or empty: both) for discover (year, genres), search (title
     * words), trending, and the lists popular, top_rated, now_playing and airing_today; a title
     * marked adult only when include_adult=true.
     */
    private List<Map<String, Object>> titles(String type, String what, Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        String today = cat.today.toString();
        String year = r.q(type.equals("movie") ? "year" : "first_air_date_year", "");
        String[] words = r.q("query", "").toLowerCase().trim().split("\\s+");
        for (Map<String, Object> t : cat.of(type)) {
            String date = Catalogue.date(t);
            boolean keep = date.startsWith(year);
            for (String g : r.q("with_genres", "").split(",")) {
                keep &= g.isEmpty() || ((List<Object>) t.get("genre_ids")).contains(Long.parseLong(g.trim()));
            }
            if (what.equals("search")) {
                keep = !words[0].isEmpty();
                for (String w : words) {
                    keep &= Catalogue.title(t).toLowerCase().contains(w);
                }
            } else if (what.equals("now_playing")) {
                keep = date.compareTo(cat.today.minusDays(45).toString()) >= 0 && date.compareTo(today) <= 0;
            } else if (what.equals("airing_today")) {
                keep = false;
                for (Map<String, Object> e : cat.episodes()) {
                    keep |= e.get("show_id").equals(t.get("id")) && today.equals(e.get("air_date"));
                }
            }
            keep &= !Boolean.TRUE.equals(t.get("adult")) || r.q("include_adult", "").equals("true");
            if (keep) {
                list.add(t);
            }
        }
        // sort_by is ignored: results are always ordered by popularity, or by vote_average for
        // top_rated, highest first.
        return sorted(list, what.equals("top_rated") ? "vote_average" : "popularity", true);
    }

    /** TMDB v4 list: its items, paged, each with its media_type. */
    private Out list(Req r) {
        for (Map<String, Object> l : (List<Map<String, Object>>) cat.root.get("lists")) {
            if (String.valueOf(l.get("id")).equals(r.seg(2))) {
                List<Map<String, Object>> titles = new ArrayList<>();
                for (Object id : (List<Object>) l.get("items")) {
                    titles.add(cat.find((String) l.get("type"), Catalogue.num(id)));
                }
                Map<String, Object> out = obj("id", l.get("id"), "name", l.get("name"), "description", "", "iso_639_1", "en");
                out.putAll(page(titles, r));
                return json(200, out);
            }
        }
        return notFound();
    }

    static List<Map<String, Object>> sorted(List<Map<String, Object>> list, final String key, final boolean desc) {
        List<Map<String, Object>> copy = new ArrayList<>(list);
        Collections.sort(copy, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> x, Map<String, Object> y) {
                Object a = x.get(key);
                Object b = y.get(key);
                int c = a instanceof Number ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) : String.valueOf(a).compareTo(String.valueOf(b));
                return desc ? -c : c;
            }
        });
        return copy;
    }

    /** One TMDB page (page, results, total_pages, total_results) of the given titles. */
    private static Map<String, Object> page(List<Map<String, Object>> titles, Req r) {
        int page = r.page();
        int size = pageSize;
        List<Object> results = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(titles.size(), page * size); i++) {
            results.add(Catalogue.item(titles.get(i)));
        }
        return obj("page", page, "results", results, "total_pages", Math.max(1, (titles.size() + size - 1) / size), "total_results", titles.size());
    }

    // ---- config, links, embed pages, files, images ----

    private Map<String, Object> config() {
        Map<String, Object> out = new LinkedHashMap<>((Map<String, Object>) cat.root.get("config"));
        for (String type : new String[]{"movie", "tv"}) {
            List<Object> info = new ArrayList<>();
            for (Map<String, Object> l : (List<Map<String, Object>>) cat.root.get("lists")) {
                if (type.equals(l.get("type"))) {
                    info.add(obj("list_id", l.get("id"), "name", l.get("name")));
                }
            }
            byte[] bytes = Json.write(obj("info", info)).getBytes(StandardCharsets.UTF_8);
            out.put("collection_" + type, Base64.getEncoder().encodeToString(bytes));
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(CONFIG)) {
                out.put(name.substring(CONFIG.length()), Json.parse(System.getProperty(name)));
            }
        }
        return out;
    }

    /** The link provider: every link entry of the asked title (title is Base64, as the query sends it). */
    private List<Object> links(Req r) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : r.rawQuery == null ? new String[0] : r.rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                // '+' belongs to the Base64 title, so only %XX escapes are undone here
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
            }
        }
        String title = new String(Base64.getMimeDecoder().decode(q.containsKey("title") ? q.get("title") : ""), StandardCharsets.UTF_8).trim();
        String type = "tv".equals(q.get("type")) ? "tv" : "movie";
        String year = q.containsKey("year") ? q.get("year").trim() : "";
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : cat.of(type)) {
            if (!Catalogue.title(t).equalsIgnoreCase(title) || !year.isEmpty() && !"tv".equals(type) && !Catalogue.year(t).equals(year)) {
                continue;
            }
            long season = type.equals("tv") ? Catalogue.num(q.containsKey("season") ? q.get("season") : "1") : 0;
            long episode = type.equals("tv") ? Catalogue.num(q.containsKey("episode") ? q.get("episode") : "1") : 0;
            Map<String, Object> direct = null;
            for (Catalogue.Link l : cat.links(t, season, episode)) {
                String[] embed = Catalogue.embed(l.host);
                String size = String.valueOf(l.size);
                if (embed == null && direct == null) {
                    direct = obj("ahihi", Catalogue.code(t, season, episode), "host", obj("url", "", "name", l.host),
                            "provider", obj("name", "StubLinks"), "result", new ArrayList<>());
                    out.add(direct);
                }
                if (embed == null) {
                    ((List<Object>) direct.get("result")).add(obj("file", l.file(), "type", "direct", "label", l.label, "size", size, "source_label", l.host));
                } else {
                    out.add(obj("ahihi", l.code, "host", obj("url", embed[2] + l.code, "name", l.host, "size", size),
                            "provider", obj("name", "StubLinks"), "result", new ArrayList<>()));
                }
            }
        }
        return out;
    }

    private Out embed(Req r) {
        Catalogue.Link l = cat.resolve(r.host + "/" + r.path);
        if (l == null || !r.host.equals(l.host)) {
            return html(404, "<html><body><h2>File not found</h2></body></html>");
        }
        String file = l.file();
        String page = "<html><head><title>" + l.name() + "</title></head><body><div id=\"videocontainer\"></div>";
        if (r.host.equals("mixdrop.co")) {
            page += "<script>MDCore.ref=\"" + l.code + "\";MDCore.wurl=\"" + file.substring(file.indexOf("//")) + "\";</script>";
        } else if (r.host.equals("openload.co")) {
            page += "<video id=\"olvideo\" src=\"" + file + "\"></video>";
        } else {
            page += "<script>jwplayer(\"vplayer\").setup({sources:[{file:\"" + file + "\",label:\"" + (l.label == null ? "720p" : l.label) + "\"}]});</script>";
        }
        return html(200, page + "</body></html>");
    }

    private Out media(Req r) {
        if (r.seg(0).equals("v") && cat.resolve(r.path) == null) {
            return html(404, "Not found");
        }
        String type = r.path.endsWith(".apk") ? "application/vnd.android.package-archive" : "video/mp4";
        // A file reply is only the text "stub file" plus the path, sent as video/mp4 or as an APK
        // type, not real media.
        return new Out(200, type, ("stub file " + r.path).getBytes(StandardCharsets.UTF_8));
    }

    /** A small solid PNG whose colour follows the image path, so different posters look different. */
    static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 40 * 60; i++) {
            image.setRGB(i % 40, i / 40, (path.hashCode() & 0x7f7f7f) | 0x303030);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
