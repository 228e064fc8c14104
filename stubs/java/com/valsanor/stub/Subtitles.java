/*
 * Answers the stub server's subtitle requests by host and path. OpenSubtitles search paths get a
 * JSON list. dl.opensubtitles.org and Subscene "-text" paths get a zip holding one SubRip file.
 * Other Subscene paths get search, title or subtitle HTML pages. Every file is built from the
 * catalogue's per-language counts, and its code string is parsed back by file to find the same
 * entry again.
 */
package com.valsanor.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.valsanor.stub.Json.obj;

/**
 * Stand-in for the subtitle services of the stub server: OpenSubtitles' REST search
 * (rest.opensubtitles.org, files on dl.opensubtitles.org) and Subscene's HTML pages (search by
 * title, title page, subtitle page, zip download), from the subtitle counts per language that the
 * catalogue gives each title; every file is a short SubRip text made for its title or episode.
 */
@SuppressWarnings("unchecked")
final class Subtitles {
    /**
     * Only these four languages exist here, so any other sublanguageid matches no file, while the
     * real OpenSubtitles service serves many more.
     */
    private static final String[][] LANGUAGES = {{"eng", "en", "English"}, {"spa", "es", "Spanish"}, {"fre", "fr", "French"}, {"ger", "de", "German"}};
    private static final String[] ORDINALS = {"First", "Second", "Third", "Fourth", "Fifth", "Sixth", "Seventh", "Eighth", "Ninth", "Tenth"};
    private static final Pattern FILE = Pattern.compile("(\\d+)(?:s(\\d+)e(\\d+))?-([a-z]{3})-(\\d+)");
    private static final String DL = "https://dl.opensubtitles.org/en/download/src-api/vrf-19a40b2c/sub/";

    private final Catalogue cat;

    Subtitles(Catalogue cat) {
        this.cat = cat;
    }

    /** One subtitle file: title, season and episode (0 for a movie), language row, number. */
    private static final class Sub {
        Map<String, Object> title;
        long season;
        long episode;
        String[] language;
        int n;

        String code() {
            return Catalogue.code(title, season, episode) + "-" + language[0] + "-" + n;
        }

        String name() {
            String t = Catalogue.title(title).replace(' ', '.');
            return (season > 0 ? t + ".S" + (season < 10 ? "0" : "") + season + "E" + (episode < 10 ? "0" : "") + episode : t + "." + Catalogue.year(title))
                    + "." + language[2] + "." + n;
        }
    }

    StubServer.Out route(StubServer.Req r) throws IOException {
        if (r.host.equals("rest.opensubtitles.org")) {
            return StubServer.json(200, openSubtitles(r));
        }
        String last = r.seg(r.seg.length - 1);
        if (r.host.equals("dl.opensubtitles.org") || r.seg.length == 3 && r.seg(1).endsWith("-text")) {
            Sub s = file(last);
            if (s == null) {
                return StubServer.html(404, "Not found");
            }
            return new StubServer.Out(200, "application/zip", zip(s.name() + ".srt", srt(s)));
        }
        if (!r.seg(0).equals("subtitles")) {
            return StubServer.html(404, "Not found");
        }
        StringBuilder page = new StringBuilder("<html><body><div class=\"content\">");
        if (r.seg(1).equals("searchbytitle")) {
            String[] words = r.q("query", "").toLowerCase().trim().split("\\s+");
            page.append("<div class=\"search-result\"><h2 class=\"exact\">Exact</h2><ul>");
            for (Map<String, Object> t : cat.titles) {
                boolean all = !words[0].isEmpty();
                for (String w : words) {
                    all &= Catalogue.title(t).toLowerCase().contains(w);
                }
                for (int season = 0; all && season < ("movie".equals(Catalogue.type(t)) ? 1 : ((List<Object>) t.get("seasons")).size()); season++) {
                    List<Sub> subs = subs(t, season + 1, 0, null);
                    page.append("<li><div class=\"title\"><a href=\"/subtitles/").append(slug(t, season + 1)).append("\">").append(label(t, season + 1))
                            .append("</a></div><div class=\"subtle count\">").append(subs.size()).append(" subtitles</div></li>");
                }
            }
            page.append("</ul></div>");
        } else {
            Map<String, Object> t = null;
            long season = 0;
            for (Map<String, Object> one : cat.titles) {
                for (int s = 1; s <= ("movie".equals(Catalogue.type(one)) ? 1 : ((List<Object>) one.get("seasons")).size()); s++) {
                    if (slug(one, s).equals(r.seg(1))) {
                        t = one;
                        season = s;
                    }
                }
            }
            Sub sub = r.seg.length == 4 ? file(r.seg(3)) : null;
            if (t == null || r.seg.length == 4 && (sub == null || sub.title != t || sub.season > 0 && sub.season != season)) {
                return StubServer.html(404, "<html><body>Not found</body></html>");
            }
            if (sub != null) {
                page.append("<h1>").append(sub.name()).append("</h1><div class=\"download\"><a href=\"/subtitles/").append(sub.language[2].toLowerCase())
                        .append("-text/").append(sub.code()).append("\" rel=\"nofollow\" onclick=\"DownloadSubtitle(this)\" id=\"downloadButton\" class=\"button positive\">Download ")
                        .append(sub.language[2]).append(" Subtitle</a></div>");
            } else {
                page.append("<h2>").append(label(t, season)).append("</h2><table><tbody>");
                for (Sub s : subs(t, season, 0, null)) {
                    // Every row has the same fixed uploader link, unlike real Subscene rows, which
                    // name each file's own uploader.
                    page.append("<tr><td class=\"a1\"><a href=\"/subtitles/").append(r.seg(1)).append('/').append(s.language[2].toLowerCase()).append('/')
                            .append(s.code()).append("\"><span class=\"l r positive-icon\">").append(s.language[2]).append("</span><span>")
                            .append(s.name()).append("</span></a></td><td class=\"a3\"></td><td class=\"a5\"><a href=\"/u/1\">stub</a></td>")
                            .append("<td class=\"a6\"><div>Synced</div></td></tr>");
                }
                page.append("</tbody></table>");
            }
        }
        return StubServer.html(200, page.append("</div></body></html>").toString());
    }

    /** search/[episode-E/]imdbid-ID[/season-S]/sublanguageid-LANG[,LANG]: the title's (or episode's) files. */
    private List<Object> openSubtitles(StubServer.Req r) {
        Map<String, String> q = new java.util.HashMap<>();
        for (String part : r.seg) {
            q.put(part.replaceAll("-.*", ""), part.substring(part.indexOf('-') + 1));
        }
        String imdb = q.containsKey("imdbid") ? q.get("imdbid") : "";
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : cat.titles) {
            if (!imdb.matches("\\d+") || Long.parseLong(imdb) != Long.parseLong(((String) t.get("imdb_id")).substring(2))) {
                continue;
            }
            for (Sub s : subs(t, Catalogue.num(q.containsKey("season") ? q.get("season") : "0"), Catalogue.num(q.containsKey("episode") ? q.get("episode") : "0"), q.get("sublanguageid"))) {
                // Each result carries only this subset of the fields a real OpenSubtitles search
                // result has, and every value is derived from the catalogue entry rather than from
                // an uploaded file.
                out.add(obj("IDSubtitleFile", s.code(), "SubFileName", s.name() + ".srt", "SubLanguageID", s.language[0], "LanguageName", s.language[2],
                        "SubFormat", "srt", "SubEncoding", "UTF-8", "MovieName", Catalogue.title(t), "MovieYear", Catalogue.year(t),
                        "SeriesSeason", String.valueOf(s.season), "SeriesEpisode", String.valueOf(s.episode), "ZipDownloadLink", DL + s.code()));
            }
        }
        return out;
    }

    /** The subtitle files of a title, or of a show's episodes (season or episode 0 = all), in the given languages. */
    private List<Sub> subs(Map<String, Object> t, long season, long episode, String languages) {
        List<Sub> out = new ArrayList<>();
        List<long[]> parts = new ArrayList<>();
        if ("movie".equals(Catalogue.type(t))) {
            parts.add(new long[]{0, 0});
        } else {
            for (Map<String, Object> s : (List<Map<String, Object>>) t.get("seasons")) {
                for (Map<String, Object> e : (List<Map<String, Object>>) s.get("episodes")) {
                    long sn = Catalogue.num(e.get("season_number"));
                    long en = Catalogue.num(e.get("episode_number"));
                    if ((season == 0 || season == sn) && (episode == 0 || episode == en)) {
                        parts.add(new long[]{sn, en});
                    }
                }
            }
        }
        Map<String, Object> counts = (Map<String, Object>) t.get("subtitles");
        for (long[] part : parts) {
            for (String[] language : LANGUAGES) {
                if (languages != null && !languages.equals("all") && !("," + languages + ",").contains("," + language[0] + ",")) {
                    continue;
                }
                for (int n = 1; counts.containsKey(language[0]) && n <= Catalogue.num(counts.get(language[0])); n++) {
                    Sub s = new Sub();
                    s.title = t;
                    s.season = part[0];
                    s.episode = part[1];
                    s.language = language;
                    s.n = n;
                    out.add(s);
                }
            }
        }
        return out;
    }

    private Sub file(String code) {
        Matcher m = FILE.matcher(code);
        if (!m.matches()) {
            return null;
        }
        Map<String, Object> t = cat.find(m.group(2) == null ? "movie" : "tv", Long.parseLong(m.group(1)));
        long season = m.group(2) == null ? 0 : Long.parseLong(m.group(2));
        long episode = m.group(3) == null ? 0 : Long.parseLong(m.group(3));
        for (Sub s : t == null ? new ArrayList<Sub>() : subs(t, season, episode, m.group(4))) {
            if (s.n == Integer.parseInt(m.group(5)) && (season == 0 || s.season == season && s.episode == episode)) {
                return s;
            }
        }
        return null;
    }

    private static String slug(Map<String, Object> t, long season) {
        String slug = Catalogue.slug(Catalogue.title(t));
        return "movie".equals(Catalogue.type(t)) ? slug : slug + "-" + ORDINALS[(int) season - 1].toLowerCase() + "-season";
    }

    private static String label(Map<String, Object> t, long season) {
        if ("movie".equals(Catalogue.type(t))) {
            return Catalogue.title(t) + " (" + Catalogue.year(t) + ")";
        }
        Map<String, Object> s = Catalogue.season(t, season);
        return Catalogue.title(t) + " - " + ORDINALS[(int) season - 1] + " Season (" + ((String) s.get("air_date")).substring(0, 4) + ")";
    }

    /**
     * Each file holds just two cues, the title with its language and number, then the season and
     * episode or the year, instead of a real transcript.
     */
    private static byte[] srt(Sub s) {
        String line = s.season > 0 ? "Season " + s.season + ", episode " + s.episode + "." : Catalogue.year(s.title) + ".";
        return ("1\n00:00:01,000 --> 00:00:04,000\n" + Catalogue.title(s.title) + " (" + s.language[2] + " " + s.n + ")\n\n"
                + "2\n00:00:05,000 --> 00:00:09,000\n" + line + "\n").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] zip(String name, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(data);
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
