/*
 * Builds one ExoPlayer in onCreate and keeps it for the life of the screen. The intent supplies
 * the URL, start position, cookie, subtitle and encoding, and playback starts as soon as the
 * player is prepared. Subtitles are handled on a background thread, which downloads the file,
 * unzips it if needed, parses the SubRip text and then swaps the caption list in on the main
 * thread. A ticker on the same main-thread handler reads that list every 200 ms. A tap on the
 * picture toggles play and pause, leaving the screen pauses playback, reaching the end hands over
 * to playNextEpisode, and onDestroy stops the ticker and releases the player.
 */
package com.valsanor.net;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.commons.Utils;
import com.valsanor.net.model.Episode;
import com.valsanor.net.model.Subtitles;
import com.valsanor.net.network.Hosts;
import com.valsanor.net.subtitles.Caption;
import com.valsanor.net.subtitles.FatalParsingException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's own player, started by LinkActivity and SubtitleActivity. It plays PLAY_URL with
 * ExoPlayer through the application's data source (with the cookie), from DURATION_CURRENT
 * milliseconds, and shows the chosen subtitle (an .srt file, plain or zipped) under the picture.
 * At the end of an episode it opens the links of the next one, which plays it by itself.
 */
public class PlayerActivityVer2 extends AppCompatActivity {
    /**
     * Non-null from onCreate until it is released in onDestroy.
     */
    private ExoPlayer player;
    private TextView tvSubtitle;
    /**
     * Replaced as a whole rather than edited, and only on the main thread, where the ticker reads
     * it. It starts empty, so nothing shows until a subtitle has loaded.
     */
    private ArrayList<Caption> captions = new ArrayList<>();
    /**
     * On the main looper, so the ticker and the caption hand-off run on the UI thread one after
     * the other.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Shows the cue under the current position, five times a second.
    private final Runnable subtitleTicker = new Runnable() {
        @Override
        public void run() {
            // The position is in milliseconds, the same unit srtTime gives the caption times.
            long position = player.getCurrentPosition();
            String text = "";
            for (Caption caption : captions) {
                // The range is half-open: a cue from 1000 to 2000 shows at 1000 and at 1999 but
                // not at 2000, so back-to-back cues never both match. The first matching cue wins.
                if (caption.timeStart <= position && position < caption.timeEnd) {
                    text = caption.content;
                    break;
                }
            }
            // Set on every tick, so the empty text clears the line between cues.
            tvSubtitle.setText(text);
            // The runnable reschedules itself. It stops only when onDestroy removes it.
            handler.postDelayed(this, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        tvSubtitle = findViewById(R.id.tvSubtitle);
        TinDB tinDb = new TinDB(this);
        // The colour is stored as text and parsed here. It defaults to white.
        tvSubtitle.setTextColor(Color.parseColor(tinDb.getStringDefaultValue(Constants.SUBTITLE_COLOR_CODE, "#ffffff")));
        // The stored index picks an entry of Utils.createSizeSub(), which is parsed as the text
        // size. With no index stored, it defaults to 15 when Utils.isDirectTv is true and to 4
        // otherwise.
        tvSubtitle.setTextSize(Float.parseFloat(Utils.createSizeSub()[tinDb.getInt(Constants.INDEX_SUBTITLE_SIZE, Utils.isDirectTv(this) ? 15 : 4)]));
        SurfaceView surfaceView = findViewById(R.id.surfaceView);

        Intent intent = getIntent();
        String url = intent.getStringExtra(Constants.PLAY_URL);
        // The start position is in milliseconds, and 0 when the extra is absent.
        int position = intent.getIntExtra(Constants.DURATION_CURRENT, 0);
        Subtitles subtitle = intent.getParcelableExtra("com.valsanor.net.commons.ab9");
        String encoding = intent.getStringExtra("com.valsanor.net.commons.ac2");

        DataSource.Factory dataSourceFactory = TerraApplication.getInstance()
                .buildDataSourceFactory(null, intent.getStringExtra("cookie"));
        player = new ExoPlayer.Builder(this).build();
        player.setVideoSurfaceView(surfaceView);
        // The URL passes through Hosts.url first, just as the subtitle URL does in readSubtitle.
        player.setMediaSource(new DefaultMediaSourceFactory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(Hosts.url(url))));
        // Seeking before prepare makes playback begin at the given position.
        player.seekTo(position);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    // Only the end of playback moves on. Other state changes do nothing here.
                    playNextEpisode();
                }
            }
        });
        player.prepare();
        player.setPlayWhenReady(true);
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap flips play and pause.
                player.setPlayWhenReady(!player.getPlayWhenReady());
            }
        });

        if (subtitle != null) {
            // A non-empty encoding from the intent overrides the subtitle's own encoding.
            loadSubtitle(subtitle.getUrl(), TextUtils.isEmpty(encoding) ? subtitle.getEncoding() : encoding);
        }
        // The ticker runs even with no subtitle and then just keeps the line empty.
        handler.post(subtitleTicker);
    }

    private void loadSubtitle(final String url, final String encoding) {
        // The download runs on its own thread because Android forbids network access on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty encoding means UTF-8. An unknown name makes Charset.forName throw
                    // an IllegalArgumentException subclass, which the catch below handles.
                    Charset charset = Charset.forName(TextUtils.isEmpty(encoding) ? "UTF-8" : encoding);
                    final ArrayList<Caption> list = parseSrt(new String(readSubtitle(url), charset));
                    // Posted so that captions is written only on the main thread, where the ticker
                    // reads it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            captions = list;
                        }
                    });
                } catch (IOException | FatalParsingException | IllegalArgumentException e) {
                    // On any failure captions stays as it was, so the video plays without
                    // subtitles.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The subtitle file's bytes; from a zip, those of its first .srt entry.
     */
    private byte[] readSubtitle(String url) throws IOException {
        byte[] bytes = readAll(new URL(Hosts.url(url)).openStream());
        // Zip data starts with the local file header signature "PK", which is how a zipped
        // subtitle is told apart from plain text.
        if (bytes.length > 1 && bytes[0] == 'P' && bytes[1] == 'K') {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes));
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Takes the first entry whose name ends in .srt, ignoring case, and skips other
                // entries. readAll(zip) reads only the current entry.
                if (entry.getName().toLowerCase().endsWith(".srt")) {
                    return readAll(zip);
                }
            }
            // A zip without an .srt entry ends up in loadSubtitle's catch.
            throw new IOException("No .srt file in " + url);
        }
        return bytes;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // InputStream.read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // Closes the stream it was given, whether that is the URL's stream or the zip stream.
        in.close();
        return out.toByteArray();
    }

    /**
     * SubRip: blocks of an optional number, "00:01:02,500 --> 00:01:04,000" and the text lines.
     */
    static ArrayList<Caption> parseSrt(String text) throws FatalParsingException {
        ArrayList<Caption> list = new ArrayList<>();
        // Removing the byte order mark and carriage returns makes Windows line endings split the
        // same way as \n. Trimming stops leading blank lines from forming an empty block.
        String body = text.replace("\uFEFF", "").replace("\r", "").trim();
        // An empty file yields no captions instead of a parse error.
        if (body.isEmpty()) {
            return list;
        }
        // Cues are separated by one or more blank lines, and lines holding only whitespace count
        // as blank.
        for (String block : body.split("\n\\s*\n")) {
            String[] lines = block.trim().split("\n");
            int timing = lines[0].contains("-->") ? 0 : 1;
            // A block with no arrow in its first two lines fails the whole parse, so one bad cue
            // loses every caption.
            if (lines.length <= timing || !lines[timing].contains("-->")) {
                throw new FatalParsingException("Not a SubRip cue: " + block);
            }
            String[] times = lines[timing].split("-->");
            Caption caption = new Caption();
            caption.timeStart = srtTime(times[0]);
            // Anything after the end time is dropped, because srtTime keeps only the first
            // whitespace-separated token.
            caption.timeEnd = srtTime(times[1]);
            // The text lines after the timing line are joined with \n. A cue with no text gets
            // empty content.
            caption.content = TextUtils.join("\n", Arrays.copyOfRange(lines, timing + 1, lines.length));
            list.add(caption);
        }
        return list;
    }

    private static int srtTime(String time) throws FatalParsingException {
        // "00:01:02,500" splits into 00, 01, 02 and 500. A dot is accepted in place of the comma.
        String[] parts = time.trim().split("\\s+")[0].split("[:,.]");
        try {
            // ((0*60+1)*60+2)*1000+500 gives 62500 ms. The last part is taken as written, so ",5"
            // means 5 ms.
            return ((Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 60
                    + Integer.parseInt(parts[2])) * 1000 + Integer.parseInt(parts[3]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new FatalParsingException("Not a SubRip time: " + time);
        }
    }

    /**
     * After an episode, the links screen of the next episode in the list opens with "next from
     * player" set, so it plays the first link found.
     */
    private void playNextEpisode() {
        ArrayList<Episode> episodes = getIntent().getParcelableArrayListExtra("com.valsanor.net.commons.ab3");
        Episode current = getIntent().getParcelableExtra("com.valsanor.net.commons.ab6");
        // Moves on only for the "tv" type and only when both the list and the current episode were
        // passed.
        if ("tv".equals(getIntent().getStringExtra("com.valsanor.net.commons.aa3")) && episodes != null && current != null) {
            // The loop stops before the last entry, so after the last episode the screen just
            // closes. Episodes are matched by episode number alone.
            for (int i = 0; i + 1 < episodes.size(); i++) {
                if (episodes.get(i).getEpisode_number() == current.getEpisode_number()) {
                    Intent intent = new Intent(getApplicationContext(), LinkActivity.class);
                    // Copying every extra gives the links screen the same show data. The current
                    // episode is then replaced with the next one.
                    intent.putExtras(getIntent());
                    intent.putExtra("com.valsanor.net.commons.ab6", episodes.get(i + 1));
                    intent.putExtra("com.valsanor.net.commons.ab7", true);
                    startActivity(intent);
                    break;
                }
            }
        }
        // Finishes in every case, whether or not a next episode was opened.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the screen goes to the background, and it stays paused until
        // the picture is tapped.
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ticker is removed before the release, so it cannot read the position of a released
        // player.
        handler.removeCallbacks(subtitleTicker);
        player.release();
    }
}
