/*
 * Gathers static helpers the screens call. They check the device and installed packages, and open
 * the details screen or another app through Intents. They rank and label links by the quality
 * words in their names and build the choice lists of settings and filters. They also read and
 * write text files. Settings are read through TinDB, and the quality helpers share one parser,
 * qualityValue, so sort order and labels agree.
 */
package com.valsanor.net.commons;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;

import com.valsanor.net.DetailActivityLand;
import com.valsanor.net.DetailActivityMobile;
import com.valsanor.net.model.Lang;
import com.valsanor.net.model.Link;
import com.valsanor.net.model.Movie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers of the screens.
 */
public class Utils {
    /**
     * True on a TV (leanback) device, or when the settings force the TV screens: the "Land"
     * screens are used then.
     */
    public static boolean isDirectTv(Context context) {
        // The saved setting is checked first, so the system UI mode is read only when TV screens
        // are not forced.
        return new TinDB(context).getBoolean(Constants.IS_FORCE_TV_LANDSCAPE)
                || (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when no package has that name, which
            // becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The year filter choices: "all", then every year from this one back to 1950.
     */
    public static String[] createListFilter() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // One slot for "all" plus one per year from 1950 to the current year Y inclusive, Y − 1948
        // slots in all.
        String[] filters = new String[year - 1950 + 2];
        filters[0] = "all";
        for (int i = 1; i < filters.length; i++) {
            // Index i holds Y − i + 1: index 1 is Y, and the last index, Y − 1949, holds 1950.
            filters[i] = String.valueOf(year - i + 1);
        }
        return filters;
    }

    /**
     * Opens the details screen of the title: the TV screen on a TV, the phone screen otherwise.
     */
    public static void gotoDetail(Context context, Movie movie) {
        Intent intent = new Intent(context, isDirectTv(context) ? DetailActivityLand.class : DetailActivityMobile.class);
        intent.putExtra(Key.MOVIE_ID, movie.getId());
        intent.putExtra(Key.MOVIE_TYPE, movie.getType());
        // Needed when the context is not an Activity, such as an adapter's or the application
        // context; without it startActivity throws there.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void uninstallAPK(Context context, String packageName) {
        // ACTION_DELETE with a package: URI asks the system to uninstall that package, which the
        // user confirms.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * Orders the links best quality first; links of equal quality keep their order.
     */
    public static void sortByQuality(ArrayList<Link> links) {
        Collections.sort(links, new Comparator<Link>() {
            @Override
            public int compare(Link a, Link b) {
                // A higher value sorts first. Collections.sort is stable, which keeps links of
                // equal value in their given order.
                return qualityValue(b.getQuality()) - qualityValue(a.getQuality());
            }
        });
    }

    /**
     * A resolution matches only when directly followed by P in the upper-cased text, so 1080P
     * matches but a bare 1080 does not.
     */
    private static final Pattern RESOLUTION = Pattern.compile("(1080|720|480|360)P");

    private static int qualityValue(String quality) {
        // Upper-cased with Locale.US so matching doesn't depend on the device language; a null
        // quality is treated as empty.
        String q = quality == null ? "" : quality.toUpperCase(Locale.US);
        // Any of these words ranks as 2160, above every resolution the pattern knows.
        if (q.contains("2160") || q.contains("4K") || q.contains("2K")) {
            return 2160;
        }
        Matcher resolution = RESOLUTION.matcher(q);
        // The first match in the text wins, and no match gives 0, which sorts such links last. For
        // example, "Show.720p.WEB" becomes SHOW.720P.WEB and yields 720.
        return resolution.find() ? Integer.parseInt(resolution.group(1)) : 0;
    }

    /**
     * The resolution named in a file name or label, "HQ" when none is.
     */
    public static String checkQuality(String name) {
        int value = qualityValue(name);
        // For example, 2160 gives "4K", 1080 gives "1080p", and 0 gives "HQ".
        return value == 2160 ? "4K" : (value >= 360 ? value + "p" : "HQ");
    }

    public static String checkAudioCodec(String name) {
        // The first tag found wins, so order matters: EAC3 is tried before AC3, which it contains.
        return findTag(name, "ATMOS", "TRUEHD", "DTS", "DDP", "EAC3", "AC3", "AAC");
    }

    public static String checkVideoType(String name) {
        // Returns the first tag in this order that appears, so a name with both REMUX and BLURAY
        // reports REMUX.
        return findTag(name, "REMUX", "BLURAY", "WEB-DL", "WEBRIP", "HDTV", "HDR", "HEVC", "X265", "X264", "H264");
    }

    private static String findTag(String name, String... tags) {
        String upper = name == null ? "" : name.toUpperCase(Locale.US);
        for (String tag : tags) {
            if (upper.contains(tag)) {
                return tag;
            }
        }
        // No tag found, or a null name, gives an empty string.
        return "";
    }

    public static String byteToMb(double bytes) {
        // Divides twice by 1024; for example, 5242880 bytes gives "5.00 MB". Locale.US keeps the
        // decimal mark a dot.
        return String.format(Locale.US, "%.2f MB", bytes / 1024 / 1024);
    }

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "link" is only the clip's description; the text is its content.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
    }

    /**
     * Hands the URL to one app by its package name; nothing happens when it can't open it.
     */
    public static void callPackageNameNosendData(Context context, String packageName, String title, String url, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), mime);
        // setPackage limits the Intent to that one app, so no chooser appears. If the app is
        // absent or can't take the type, ActivityNotFoundException is thrown and caught below.
        intent.setPackage(packageName);
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void playWithDefaultPackage(Context context, String packageName, String url, String title) {
        callPackageNameNosendData(context, packageName, title, url, "video/*");
    }

    public static void callPackageName(Context context, String packageName, String mime, String url) {
        // No title extra is sent; the caller chooses the MIME type.
        callPackageNameNosendData(context, packageName, null, url, mime);
    }

    /**
     * Writes the file an outside player reads (play.txt) into the shared storage folder.
     */
    public static void writeDataPlay(String fileName, String json) {
        try {
            // Written at the root of the external storage. An IOException is printed and not
            // rethrown, so the caller isn't told.
            FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), fileName));
            out.write(json.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Subtitle sizes offered in the settings, smallest first.
     */
    public static String[] createSizeSub() {
        String[] sizes = new String[20];
        for (int i = 0; i < sizes.length; i++) {
            // Sizes run 12, 14 and so on, up to 50 at index 19.
            sizes[i] = String.valueOf(12 + i * 2);
        }
        return sizes;
    }

    /**
     * Subtitle languages: name, ISO 639-1 and ISO 639-2 code; index 23 is English, the default.
     */
    public static ArrayList<Lang> createListLanguage(Context context) {
        String[][] languages = {
            {"Afrikaans", "af", "afr"},
            {"Albanian", "sq", "alb"},
            {"Arabic", "ar", "ara"},
            {"Aragonese", "an", "arg"},
            {"Armenian", "hy", "arm"},
            {"Assamese", "as", "asm"},
            {"Asturian", "at", "ast"},
            {"Azerbaijani", "az", "aze"},
            {"Basque", "eu", "baq"},
            {"Belarusian", "be", "bel"},
            {"Bengali", "bn", "ben"},
            {"Bosnian", "bs", "bos"},
            {"Breton", "br", "bre"},
            {"Bulgarian", "bg", "bul"},
            {"Burmese", "my", "bur"},
            {"Catalan", "ca", "cat"},
            {"Chinese (simplified)", "zh", "chi"},
            {"Chinese (traditional)", "zt", "zht"},
            {"Chinese bilingual", "ze", "zhe"},
            {"Croatian", "hr", "hrv"},
            {"Czech", "cs", "cze"},
            {"Danish", "da", "dan"},
            {"Dutch", "nl", "dut"},
            {"English", "en", "eng"},
            {"Estonian", "et", "est"},
            {"Finnish", "fi", "fin"},
            {"French", "fr", "fre"},
            {"German", "de", "ger"},
            {"Greek", "el", "ell"},
            {"Hebrew", "he", "heb"},
            {"Hindi", "hi", "hin"},
            {"Hungarian", "hu", "hun"},
            {"Indonesian", "id", "ind"},
            {"Italian", "it", "ita"},
            {"Japanese", "ja", "jpn"},
            {"Korean", "ko", "kor"},
            {"Malay", "ms", "may"},
            {"Norwegian", "no", "nor"},
            {"Persian", "fa", "per"},
            {"Polish", "pl", "pol"},
            {"Portuguese", "pt", "por"},
            {"Portuguese (BR)", "pb", "pob"},
            {"Romanian", "ro", "rum"},
            {"Russian", "ru", "rus"},
            {"Serbian", "sr", "scc"},
            {"Spanish", "es", "spa"},
            {"Swedish", "sv", "swe"},
            {"Thai", "th", "tha"},
            {"Turkish", "tr", "tur"},
            {"Ukrainian", "uk", "ukr"},
            {"Vietnamese", "vi", "vie"}
        };
        ArrayList<Lang> list = new ArrayList<>();
        for (String[] language : languages) {
            // Each row becomes a Lang of name, two-letter code and three-letter code, in table
            // order, so a list index names the same language every time.
            list.add(new Lang(language[0], language[1], language[2]));
        }
        return list;
    }

    public static void openGp(Context context, String packageName) {
        // The market: scheme opens the store app. When no app handles it, the same Intent is
        // retried with the store's web page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    public static boolean haveGooglePlayservice(Context context) {
        // True when the package named here is installed, checked through isPackageInstalled.
        return isPackageInstalled("com.google.android.gms", context);
    }

    public static String getStringFromFile(String path) throws IOException {
        // Throws FileNotFoundException, an IOException, when the path can't be opened.
        FileInputStream in = new FileInputStream(new File(path));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the file, which ends the loop; the collected bytes are
            // then decoded as UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading throws.
            in.close();
        }
    }

    /**
     * Writes a backup file into the folder the settings restore from.
     */
    public static void writeDataBackup(String fileName, String json) {
        // A fixed folder on the primary shared storage. mkdirs creates it along with any missing
        // parents, and returns false when it already exists, so its result alone says nothing.
        File folder = new File("/storage/emulated/0/AquariumTV/Backup");
        folder.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(folder, fileName));
            out.write(json.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
