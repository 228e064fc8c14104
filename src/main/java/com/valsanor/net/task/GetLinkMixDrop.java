/*
 * The page is fetched on a new thread and searched by find, which subclasses override for other
 * hosts, and the result is posted to the main thread. Calls must go init, setUpView, then callUrl,
 * since the worker posts through the handler that only setUpView creates. unpack appends the
 * decoded scripts to the page, so one pattern covers both plain and packed players.
 */
package com.valsanor.net.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.valsanor.net.callback.GetLinkCallback;
import com.valsanor.net.network.Hosts;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves a mixdrop embed page to its stream: the page's player script (plain, or packed with
 * the common p,a,c,k,e,d packer) sets MDCore.wurl to a protocol-relative "//..." URL, which goes
 * to getLinkSuccess(link, type). A page without it, or a failed request, calls timeout.
 */
public class GetLinkMixDrop {
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/120.0 Safari/537.36";
    /**
     * Captures the packer's arguments: the escaped payload, the radix, the keyword count (unused
     * here) and the |-joined keyword list; the quoted groups allow backslash escapes.
     */
    private static final Pattern PACKED = Pattern.compile(
            "\\}\\('((?:[^'\\\\]|\\\\.)*)',\\s*(\\d+),\\s*(\\d+),\\s*'((?:[^'\\\\]|\\\\.)*)'\\.split\\('\\|'\\)");
    private static final Pattern WORD = Pattern.compile("\\b\\w+\\b");
    private static final Pattern STREAM = Pattern.compile("wurl\\s*=\\s*\"([^\"]+)\"");

    private GetLinkCallback callback;
    private WeakReference<? extends Activity> activity;
    private String url;
    private String type;
    private Handler handler;
    private volatile boolean destroyed;

    public void init(GetLinkCallback callback, WeakReference<? extends Activity> activity, String url, String type) {
        this.callback = callback;
        this.activity = activity;
        this.url = url;
        this.type = type;
    }

    public void setUpView() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void callUrl() {
        // timeout gets the whole seconds elapsed since here, truncated; for example, a failure
        // after 4,700 ms reports 4.
        final long start = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String found = null;
                try {
                    // Any exception from the request or the parsing is swallowed, leaving found
                    // null, which later selects timeout.
                    found = find(Hosts.get(url, "User-Agent", USER_AGENT, "Referer", url));
                } catch (Exception ignored) {
                }
                final String link = found;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread when the result arrives, so a screen that was
                        // closed or destroyed in the meantime gets no callback.
                        if (destroyed || activity.get() == null) {
                            return;
                        }
                        if (link != null) {
                            callback.getLinkSuccess(link, type);
                        } else {
                            callback.timeout((int) ((System.currentTimeMillis() - start) / 1000));
                        }
                    }
                });
            }
        }).start();
    }

    public void destroyActivity() {
        destroyed = true;
    }

    /**
     * The stream URL in the page, or null.
     */
    protected String find(String page) {
        Matcher matcher = STREAM.matcher(unpack(page));
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * The page with the source of each packed script appended: every word of the payload is a
     * number in base a (0-9, a-z, A-Z) indexing the keyword list, an empty keyword keeping the
     * word itself.
     */
    static String unpack(String page) {
        StringBuilder text = new StringBuilder(page);
        Matcher packed = PACKED.matcher(page);
        while (packed.find()) {
            // Undoes the JavaScript escapes for quote and backslash, so words read as the script
            // sees them.
            String payload = packed.group(1).replace("\\'", "'").replace("\\\\", "\\");
            int radix = Integer.parseInt(packed.group(2));
            String[] keywords = packed.group(4).split("\\|", -1);
            Matcher word = WORD.matcher(payload);
            StringBuffer source = new StringBuffer();
            while (word.find()) {
                int index = decode(word.group(), radix);
                // With radix 36, the word "1a" decodes to 1*36+10 = 46 and becomes keyword 46 if
                // that keyword is non-empty; a word with a digit outside the radix decodes to -1
                // and stays as it is.
                String keyword = index >= 0 && index < keywords.length && !keywords[index].isEmpty()
                        ? keywords[index] : word.group();
                // quoteReplacement keeps a $ or backslash in a keyword from being read as a group
                // reference.
                word.appendReplacement(source, Matcher.quoteReplacement(keyword));
            }
            word.appendTail(source);
            text.append('\n').append(source);
        }
        return text.toString();
    }

    private static int decode(String word, int radix) {
        int value = 0;
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            // Digit values run 0-9, then a-z as 10-35, then A-Z as 36-61, so radix 62 is the
            // widest base handled.
            int digit = c >= '0' && c <= '9' ? c - '0' : c >= 'a' && c <= 'z' ? c - 'a' + 10
                    : c >= 'A' && c <= 'Z' ? c - 'A' + 36 : -1;
            if (digit < 0 || digit >= radix) {
                return -1;
            }
            value = value * radix + digit;
        }
        return value;
    }
}
