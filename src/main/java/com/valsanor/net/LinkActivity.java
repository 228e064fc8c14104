/*
 * Shows the playable links found for one movie or TV episode and lets the user play, copy or
 * download them. The search itself runs elsewhere: sendCommand posts a query string on GlobalBus,
 * and each JSON answer comes back through getMessage into handleLinkResult. handleLinkResult adds
 * the direct entries and starts per-file lookups with the debrid services whose tokens are stored
 * in TinDB. Every entry lands in the shared mLinks list behind linkAdapter, and every change to it
 * happens on the main thread. A picked entry goes straight to a player, or first through
 * GetLinkMixDrop or GetLinkABC to resolve an embed page; loadData relies on the views that
 * initView looks up.
 */
package com.valsanor.net;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.mediarouter.app.MediaRouteButton;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdInfo;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdView;
import com.amazon.device.ads.AdListener;
import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.valsanor.net.adapter.LinkAdapter;
import com.valsanor.net.base.BaseActivity;
import com.valsanor.net.callback.GetLinkCallback;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.commons.Utils;
import com.valsanor.net.model.Episode;
import com.valsanor.net.model.Link;
import com.valsanor.net.model.MediaDataOnePlayer;
import com.valsanor.net.model.Season;
import com.valsanor.net.network.RetryWhen;
import com.valsanor.net.network.TraktMovieApi;
import com.valsanor.net.react.Events;
import com.valsanor.net.react.GlobalBus;
import com.valsanor.net.task.GetLinkABC;
import com.valsanor.net.task.GetLinkMixDrop;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.casty.Casty;

/**
 * Holds the search state for one title: the intent data, the current season and episode, the link
 * list, and the subscriptions to the debrid lookups that onDestroy disposes.
 */
public class LinkActivity extends BaseActivity {
    private LinearLayout bannerContainer;
    private ImageView imgPlay, imgNext, imgBack, imgThumb, imgStop;
    private AlertDialog dialogWarningReact;
    private ListView lvLink;
    /**
     * These handles are kept only so cancelRequest can dispose any lookup still running when the
     * screen closes; each is replaced by the newest lookup of its kind.
     */
    private io.reactivex.disposables.Disposable requestLinkAllDebrid, getTokenRealDebrid, getLinkRealDebrid, getDirectPremiumize;
    private ProgressDialog prDialogGetlink;
    private TextView tvCountLink, tvNameMovie, tvSubName;
    /**
     * The one list the adapter was built with; code clears and adds to it, but never swaps it for
     * a new list, so the view keeps showing it.
     */
    private ArrayList<Link> mLinks;
    private String mTitle, mDate, mThumb, mCover, mType, mImdb;
    private long mMovieId;
    private LinkAdapter linkAdapter;
    private ArrayList<Season> seasons;
    private ArrayList<Episode> episodes;
    private Season mCurrentSeason;
    private Episode mCurrentEpisode;
    private TinDB tinDB;
    private AppLovinAdView bannerApplovin;
    private AdView adView;
    private Casty casty;
    private MediaRouteButton mediaRouteButton;
    /**
     * Set when the intent says the screen was opened from the player. handleLinkResult clears it
     * after one auto-play, so later results don't start playback again.
     */
    private boolean isNextFromPlayer = false;
    private MaterialProgressBar loading;
    /**
     * Created in loadData and started by sendCommand for each getlink command.
     */
    private CountDownTimer countDownTimeout;
    /**
     * Kept across results: an answer without a provider name reuses the last name seen.
     */
    private String nameProvider = "";


    /**
     * Receives every ActivityActivityMessage on the bus, including the ones sendCommand posts
     * itself. Those begin with a command word, so the two contains checks drop them and only
     * search results reach handleLinkResult. Any text that happens to contain either word is
     * dropped the same way.
     */
    @Subscribe
    public void getMessage(final Events.ActivityActivityMessage message) {
        if (message.getMessage().contains("awesome_cancel")) {
            return;
        }
        if (message.getMessage().contains("awesome_getlink")) {
            return;
        }
        handleLinkResult(message.getMessage());
    }

    @Override
    public void initView() {
        // Pairs with the unregister in cancelRequest, reached from onDestroy. Results can arrive
        // as soon as loadData posts the first command, so registration has to come first.
        GlobalBus.getBus().register(this);
        imgThumb = findViewById(R.id.imgThumb);
        imgPlay = findViewById(R.id.imgPlay);
        imgNext = findViewById(R.id.imgNext);
        imgBack = findViewById(R.id.imgBack);
        imgStop = findViewById(R.id.imgStop);

        loading = findViewById(R.id.loading);
        bannerContainer = findViewById(R.id.bannerContainer);
        tvCountLink = findViewById(R.id.tvCountLink);
        tvNameMovie = findViewById(R.id.tvNameMovie);
        tvSubName = findViewById(R.id.tvSubName);
        lvLink = findViewById(R.id.lvLink);
        mediaRouteButton = findViewById(R.id.media_route_button);
        // Only hides the cast button. setUpCast separately skips cast setup when the UI mode is
        // television.
        if (Utils.isDirectTv(getApplicationContext())) {
            mediaRouteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_abcd;
    }

    @Override
    public void loadData() {
        // The adapter keeps a reference to this list, so later code must clear or add to this same
        // object for the list view to reflect changes.
        tinDB = new TinDB(getApplicationContext());
        mLinks = new ArrayList<>();
        linkAdapter = new LinkAdapter(mLinks, getApplicationContext());
        lvLink.setAdapter(linkAdapter);
        lvLink.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDialogAction(mLinks.get(position));
            }
        });
        // Finds the current episode by its number and moves to the next entry in the list. At the
        // last episode, or when the current one is not in the list, only a toast is shown.
        // Without a current episode there is nothing to move on from, and nothing happens.
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cur ends up as the index after the matching episode, or -1 with no match. For
                // episode numbers [1, 2, 3] and current 2, the match is at i = 1, so cur = 2 and
                // episode 3 is loaded. With current 3, cur = 3 is not below the size 3, and the
                // toast shows.
                if (episodes != null && episodes.size() > 0 && mCurrentEpisode != null) {
                    int cur = -1;
                    for (int i = 0; i < episodes.size(); i++) {
                        if (mCurrentEpisode.getEpisode_number() == episodes.get(i).getEpisode_number()) {
                            cur = i + 1;
                            break;
                        }
                    }
                    if (cur != -1 && episodes.size() > cur) {
                        mCurrentEpisode = episodes.get(cur);
                        fillName();
                        // The old links are cleared before the new lookup so results for two
                        // episodes don't mix.
                        // The lookup still running for the old one is cancelled first, so its
                        // late results don't come in either.
                        mLinks.clear();
                        linkAdapter.notifyDataSetChanged();
                        sendCommand("awesome_cancel");
                        sendCommand("awesome_getlink");
                    } else {
                        Toast.makeText(LinkActivity.this, "Last episode of show", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The tag records the button state. "1" means a search is running and the clear icon
        // shows; "0" means the user stopped it and the refresh icon shows. A tap in "1" cancels
        // and hides the spinner; a tap in "0" empties the old links and starts a fresh search.
        imgStop.setTag("1");
        imgStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((String) imgStop.getTag()).equals("1")) {
                    imgStop.setTag("0");
                    imgStop.setImageResource(R.drawable.baseline_refresh_white_24dp);
                    loading.setVisibility(View.GONE);
                    sendCommand("awesome_cancel");
                } else {
                    imgStop.setTag("1");
                    imgStop.setImageResource(R.drawable.baseline_clear_white_24dp);
                    mLinks.clear();
                    linkAdapter.notifyDataSetChanged();
                    loading.setVisibility(View.VISIBLE);
                    sendCommand("awesome_getlink");
                }
            }
        });

        // The same keys are written back by gotoPlay and gotoSubtitle, so the next screen gets the
        // same title data. mType must be present: both the "tv" check here and the "movie" check
        // below call equals on it.
        if (getIntent() != null) {
            isNextFromPlayer = getIntent().getBooleanExtra("com.valsanor.net.commons.ab7", false);
            mMovieId = getIntent().getLongExtra("com.valsanor.net.commons.aa1", 0);
            mTitle = getIntent().getStringExtra("com.valsanor.net.commons.aa2");
            mDate = getIntent().getStringExtra("com.valsanor.net.commons.aa8");
            mThumb = getIntent().getStringExtra("com.valsanor.net.commons.aa4");
            mCover = getIntent().getStringExtra("com.valsanor.net.commons.aa5");
            mType = getIntent().getStringExtra("com.valsanor.net.commons.aa3");
            mImdb = getIntent().getStringExtra("com.valsanor.net.commons.aa7");

            if (mType.equals("tv")) {
                // For TV, the full season and episode lists arrive too, so imgNext can step
                // through them. The subtitle is filled only when both a current season and a
                // current episode were passed.
                seasons = getIntent().getParcelableArrayListExtra("com.valsanor.net.commons.ab2");
                episodes = getIntent().getParcelableArrayListExtra("com.valsanor.net.commons.ab3");
                mCurrentSeason = getIntent().getParcelableExtra("com.valsanor.net.commons.ab8");
                mCurrentEpisode = getIntent().getParcelableExtra("com.valsanor.net.commons.ab6");
                if (mCurrentSeason != null && mCurrentEpisode != null) {
                    fillName();
                }
                imgNext.setVisibility(View.VISIBLE);
            } else {
                imgNext.setVisibility(View.GONE);
            }
        }

        // An empty or missing title leaves whatever text the layout sets.
        if (!TextUtils.isEmpty(mTitle)) {
            tvNameMovie.setText(mTitle);
        }
        if (mType.equals("movie")) {
            tvSubName.setVisibility(View.GONE);
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Plays the top entry of the list, which after Utils.sortByQuality is the first in quality
        // order. Embed-page URLs are resolved first, with action index 0 meaning play. A tap does
        // nothing while the list is empty.
        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLinks.size() > 0) {
                    Link link = mLinks.get(0);
                    if (link.getUrl().contains("mixdrop.co/e")) {
                        getLinkMixDrop(link, 0);
                    } else if (!link.getUrl().contains("abcvideo.cc") && !link.getUrl().contains("oogly.io") && !link.getUrl().contains("supervideo.tv")) {
                        gotoPlay(link);
                    } else {
                        getLinkAbc(link, 0);
                    }
                }
            }
        });

        // A nine-second timer with one-second ticks. sendCommand starts it for each getlink
        // command.
        countDownTimeout = new CountDownTimer(9000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {

            }
        };

        // The first search is posted last, once the adapter, listeners and intent fields are set.
        // Early results then find a list to fill and mType to read.
        loadBanner();
        setUpCast();
        sendCommand("awesome_getlink");
    }

    private void fillName() {
        // Pads numbers 1 to 9 to two digits; 0 and values of 10 or more stay as they are. Season
        // 2, episode 5 gives "02x05"; season 12, episode 3 gives "12x03"; season 0 gives "0x..".
        String season = mCurrentSeason.getNumber() > 0 && mCurrentSeason.getNumber() < 10 ? "0" + mCurrentSeason.getNumber() : mCurrentSeason.getNumber() + "";
        String episode = mCurrentEpisode.getEpisode_number() > 0 && mCurrentEpisode.getEpisode_number() < 10 ? "0" + mCurrentEpisode.getEpisode_number() : mCurrentEpisode.getEpisode_number() + "";
        tvSubName.setText(season.concat("x").concat(episode));
    }

    private void sendCommand(String command) {
        // Without the "react" flag in TinDB no search can run, so a getlink command opens the
        // restart dialog instead and posts nothing. A cancel command still goes out.
        boolean useApiReact = tinDB.getBoolean("react");
        String year = "";
        // Keeps the part before the first dash: "2019-05-01" gives "2019". A date with no dash, or
        // no date at all, sends an empty year.
        if (!TextUtils.isEmpty(mDate)) {
            if (mDate.contains("-")) {
                year = mDate.split("-")[0];
            }
        }
        if (!useApiReact) {
            if (command.equals("awesome_getlink")) {
                showDialogWarningReact();
                return;
            }
        }
        // Only tells the search that a debrid token is stored. The token is neither sent nor
        // checked here.
        boolean realdebrid = false;
        String token = tinDB.getString(Constants.TOKEN_REAL_DEBRID);
        if (!TextUtils.isEmpty(token)) {
            realdebrid = true;
        }

        String name = "";
        if (!TextUtils.isEmpty(mTitle)) {
            // The title goes as Base64 of its UTF-8 bytes, so spaces, ampersands or equals signs
            // in a title can't split the query string.
            name = Base64.encodeToString(mTitle.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        }
        String enableCMS = tinDB.getStringDefaultValue(Constants.ENABLE_CMS, "0");
        String cookie = tinDB.getStringDefaultValue(Constants.SITE_COOKIE, "");
        // The message is the command word followed at once by the query, with no separator. Movies
        // always send season 1 and episode 1 and include mImdb; the TV form below leaves the id
        // out.
        String getlinkForMovie = command + "type=movie&title=" + name + "&year=" + year + "&season=1&episode=1&returnType=direct&realdebrid=" + realdebrid
                + "&platform=android&imdb_id=" + mImdb + "&cookie=" + cookie + "&enable_cms=" + enableCMS;

        String message = getlinkForMovie;
        if (!mType.equals("movie")) {
            // A missing season, or season 0, is sent as season 1, while a missing episode is sent
            // as 0. Season 3, episode 7 gives "&season=3&episode=7".
            int seasonNumber = mCurrentSeason != null ? mCurrentSeason.getNumber() : 0;
            int episodeNumber = mCurrentEpisode != null ? mCurrentEpisode.getEpisode_number() : 0;
            message = command + "type=tv&title=" + name + "&year=" + year + "&season=" + (seasonNumber == 0 ? 1 : seasonNumber) + "&episode=" + episodeNumber
                    + "&returnType=direct&realdebrid=" + realdebrid + "&platform=android" + "&cookie=" + cookie + "&enable_cms=" + enableCMS;
        }
        // Only a real search starts the timer; cancel commands don't.
        if (command.equals("awesome_getlink")) {
            countDownTimeout.start();
        }

        Events.ActivityActivityMessage myMessage = new Events.ActivityActivityMessage(message);
        GlobalBus.getBus().post(myMessage);
    }

    private void handleLinkResult(String message) {
        // Expects a JSON object with a "host" object holding string "url" and "name", a string
        // "ahihi" and a "result" array. If any of these is missing, the Gson accessors throw
        // before any entry is added.
        JsonElement jsonElement = new Gson().fromJson(message, JsonElement.class);


        String file = jsonElement.getAsJsonObject().get("host").getAsJsonObject().get("url").getAsString();
        String host = jsonElement.getAsJsonObject().get("host").getAsJsonObject().get("name").getAsString();


        final String ahihi = jsonElement.getAsJsonObject().get("ahihi").getAsString();
        // Only a provider object that has a name updates the field; otherwise the previous value
        // stays for the entries below.
        if (jsonElement.getAsJsonObject().has("provider")) {
            JsonObject provide = jsonElement.getAsJsonObject().get("provider").getAsJsonObject();
            if (provide.has("name")) {
                nameProvider = provide.get("name").getAsString();
            }
        }

        // The size is read from a string and shown by createLinkEmbedMixdrop as gigabytes. An
        // empty or absent value leaves 0, which skips both the size text and the quality guess. A
        // non-numeric string throws NumberFormatException here.
        double hostsize = 0.0;
        if (jsonElement.getAsJsonObject().get("host").getAsJsonObject().has("size")) {
            String hostSizeStr = jsonElement.getAsJsonObject().get("host").getAsJsonObject().get("size").getAsString();
            if (!TextUtils.isEmpty(hostSizeStr)) {
                hostsize = Double.parseDouble(hostSizeStr);
            }
        }

        // The host file is offered to each debrid lookup, and each one returns at once when its
        // token is absent. Embed-page URLs also get a placeholder entry, resolved later only when
        // the user picks it.
        if (!TextUtils.isEmpty(file)) {
            getLinkRealDebrid(file);
            getLinkAllDebrid(file);
            getLinkPremiumize(file, host);
            // The embed prefix comes from TinDB with a built-in default, so the matched domain can
            // change through settings.
            if (file.contains(tinDB.getStringDefaultValue(Constants.OPENLOAD_DOMAIN, "https://openload.co") + "/embed")) {
                createLinkEmbedOpenload(file);
            }

            if (file.contains("mixdrop.co/e")) {
                createLinkEmbedMixdrop(file, hostsize, "Mixdrop");
            }

            if (file.contains("supervideo.tv") || file.contains("oogly.io") || file.contains("abcvideo.cc")) {
                // The display name follows the first substring that matches, in the order checked.
                String nameSource = file.contains("supervideo.tv") ? "Supervideo" : (file.contains("oogly.io") ? "Oogly" : (file.contains("abcvideo.cc") ? "Abcvideo" : ""));
                createLinkEmbedMixdrop(file, hostsize, nameSource);
            }


        }

        // Direct entries are added inside runOnUiThread, so mLinks and the adapter change only on
        // the main thread, as in the embed and debrid paths.
        final JsonArray result = jsonElement.getAsJsonObject().get("result").getAsJsonArray();
        if (result != null && result.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String tokenRealDebrid = tinDB.getString(Constants.TOKEN_REAL_DEBRID);
                    boolean showRealDebridOnly = tinDB.getBoolean(Constants.SHOW_REAL_DEBRID_ONLY);
                    // When a debrid token exists and the debrid-only setting is on, all direct
                    // results are skipped. The list then holds only what the lookups started above
                    // add.
                    if (TextUtils.isEmpty(tokenRealDebrid) || !showRealDebridOnly) {
                        for (int i = 0; i < result.size(); i++) {
                            JsonObject o = result.get(i).getAsJsonObject();
                            String file = o.get("file").getAsString();
                            String typeFile = o.get("type").getAsString();
                            // Keeps entries typed "direct" whose file is non-empty and doesn't end
                            // in .html, .srt or .vtt, so pages and subtitle files never show up as
                            // playable links.
                            if (typeFile.equals("direct")) {
                                if (!TextUtils.isEmpty(file)) {
                                    if (!file.endsWith(".html") && !file.endsWith(".srt") && !file.endsWith(".vtt")) {
                                        createLink(o, host, file, ahihi, nameProvider);
                                    }
                                }
                            }
                        }
                        // Sorting once after the whole batch, then notifying, keeps the view from
                        // redrawing for each entry.
                        Utils.sortByQuality(mLinks);
                        if (linkAdapter != null) {
                            linkAdapter.notifyDataSetChanged();
                        }


                        // Auto-play defaults to on. index picks a threshold from
                        // Constants.numberOfLink. Once the list holds more entries than that
                        // threshold, the first sorted entry plays. isNextFromPlayer is cleared
                        // before that, so later result batches can't trigger it again.
                        boolean is_auto_play_next_episode = tinDB.getBooleanWithDefaultValue(Constants.IS_AUTO_PLAY_NEXT_EPISODE, true);
                        int index = tinDB.getInt(Constants.NUMBER_LINK_AUTO_PLAY_NEXT_EPISODE, 0);
                        if (is_auto_play_next_episode && isNextFromPlayer) {
                            if (mLinks.size() > Integer.parseInt(Constants.numberOfLink[index])) {
                                isNextFromPlayer = false;
                                autoNext();
                            }
                        }
                    }
                }
            });
        }
    }

    private void autoNext() {
        // Called only after handleLinkResult has checked the list size, and reads entry 0 the same
        // way the play button does.
        Link link = mLinks.get(0);
        if (link.getUrl().contains("mixdrop.co/e")) {
            getLinkMixDrop(link, 0);
        } else if (!link.getUrl().contains("abcvideo.cc") && !link.getUrl().contains("oogly.io") && !link.getUrl().contains("supervideo.tv")) {
            gotoPlay(link);
        } else {
            getLinkAbc(link, 0);
        }
    }

    private void createLink(JsonObject o, String host, String file, String ahihi, String nameProvider) {
        // "label" and "type" must be present or the accessors throw; "size" and "source_label" are
        // optional.
        String quality = o.get("label").getAsString();
        String type = o.get("type").getAsString();
        String size = "";
        if (o.has("size")) {
            size = o.get("size").getAsString();
        }

        int colorTwo = getResources().getColor(R.color.white);
        String source_label = "";

        if (o.has("source_label")) {
            source_label = o.get("source_label").getAsString();
        }

        if (type.equals("direct")) {
            Link link = new Link();
            link.setmMovieId(mMovieId);
            link.setmType(mType);
            link.setSource_label(source_label);
            if (!TextUtils.isEmpty(size)) {
                // A "NaN" size clears the text and sets the numeric size to 0, so sorting or
                // display by size sees no value.
                if (size.contains("NaN")) {
                    link.setSize("");
                    link.setRealSize(0);
                } else {
                    try {
                        double realSize = Double.parseDouble(size);
                        link.setRealSize(realSize);
                        // Values above 1 are shown as gigabytes, others converted to megabytes.
                        // "2.5" gives "2.5Gb", "0.5" gives "512.0Mb", and exactly "1" gives
                        // "1024.0Mb".
                        link.setSize((realSize > 1 ? realSize + "Gb" : (realSize * 1024 + "Mb")));
                    } catch (NumberFormatException e) {
                        // An unparsable size leaves the text empty and the numeric size 0, as for
                        // "NaN".
                        link.setQuality("HQ");
                        link.setSize("");
                        link.setRealSize(0.0);
                    }
                }
            }

            if (!TextUtils.isEmpty(quality)) {
                // "NOR" is renamed "HQ" before the codec and video-type helpers run, so they see
                // "HQ" too.
                if (quality.equals("NOR")) {
                    quality = "HQ";
                }
            }

            link.setAudioCodec(Utils.checkAudioCodec(quality));
            link.setVideoType(Utils.checkVideoType(quality));
            link.setQuality(quality);
            link.setHost(host);
            // The host name doubles as the sort key, unlike debrid entries, which use fixed keys.
            link.setSortData(host);
            link.setInfoTwo("");
            link.setColorCode(getResources().getColor(R.color.white));
            link.setUrl(file);
            link.setColorTwo(colorTwo);
            mLinks.add(link);
            // The counter updates per entry, while the adapter is notified by the caller after
            // sorting.
            tvCountLink.setText(mLinks.size() + " links");
        }
    }

    private void createLinkEmbedOpenload(final String file) {
        // Placeholder entries for the configured embed domain are fixed at "HQ" with no size. They
        // are added without sorting, so they stay where they were inserted until the next sort.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int colorTwo = getResources().getColor(R.color.white);
                Link link = new Link();
                link.setmMovieId(mMovieId);
                link.setmType(mType);
                link.setQuality("HQ");
                link.setHost("Openload");
                link.setSortData("Openload");
                link.setInfoTwo("[ speed: high, quality: normal ]");
                link.setUrl(file);
                link.setColorTwo(colorTwo);
                link.setColorCode(colorTwo);
                mLinks.add(link);
                tvCountLink.setText(mLinks.size() + " links");
                if (linkAdapter != null) {
                    linkAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void createLinkEmbedMixdrop(final String file, final double hostsize, final String source) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int colorTwo = getResources().getColor(R.color.white);
                Link link = new Link();
                link.setmMovieId(mMovieId);
                link.setmType(mType);
                link.setQuality("HQ");

                // Guess the quality from the file size; movies and episodes use different thresholds
                if (hostsize > 0) {
                    link.setRealSize(hostsize);
                    // Below 1 the size is shown in megabytes: 0.5 becomes "512.0 MB", and 1.5
                    // stays "1.5 GB".
                    if (hostsize < 1) {
                        link.setSize((hostsize * 1024) + " MB");
                    } else {
                        link.setSize((hostsize + " GB"));
                    }
                    if ("movie".equals(mType)) {
                        // Bounds are inclusive on the upper side. A movie of exactly 0.3 or 0.6 is
                        // 480p, exactly 1 is 720p. An episode of 0.45 falls in 0.4 to 0.6 and
                        // gives 720p, where the same movie size gives 480p.
                        if (hostsize < 0.3) {
                            link.setQuality("360p");
                        } else if (hostsize >= 0.3 && hostsize <= 0.6) {
                            link.setQuality("480p");
                        } else if (hostsize > 0.6 && hostsize <= 1) {
                            link.setQuality("720p");
                        } else {
                            link.setQuality("1080p");
                        }
                    } else {
                        if (hostsize < 0.1) {
                            link.setQuality("360p");
                        } else if (hostsize >= 0.1 && hostsize <= 0.4) {
                            link.setQuality("480p");
                        } else if (hostsize > 0.4 && hostsize <= 0.6) {
                            link.setQuality("720p");
                        } else {
                            link.setQuality("1080p");
                        }
                    }
                }
                // The source name passed in is both the shown host and the sort key, so each embed
                // host groups under its own name.
                link.setHost(source);
                link.setSortData(source);
                link.setInfoTwo("[ speed: high, quality: normal ]");
                link.setUrl(file);
                link.setColorTwo(colorTwo);
                link.setColorCode(colorTwo);
                // The entry is added unsorted. The next Utils.sortByQuality from a direct batch or
                // a debrid entry reorders it.
                mLinks.add(link);

                tvCountLink.setText(mLinks.size() + " links");
                if (linkAdapter != null) {
                    linkAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void getLinkAllDebrid(String file) {
        String token = tinDB.getString(Constants.TOKEN_ALL_DEBRID);
        if (!TextUtils.isEmpty(token)) {
            // Uri.encode percent-encodes the file URL, so its own query characters stay inside the
            // link parameter.
            String urlLink = "https://api.alldebrid.com/v4/link/unlock?agent=YOUR_AGENT_NAME&token=" + token + "&link=" + Uri.encode(file);
            requestLinkAllDebrid = TraktMovieApi.getLinkAllDebrid(urlLink)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull JsonElement jsonElement) throws Exception {
                            if (jsonElement.getAsJsonObject().has("data")) {
                                createLinkFromAllDebrid(jsonElement);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        }
                    });
        }
    }

    /**
     * Entries from this service sort under "ALL", and quality, audio codec and video type are read
     * from the file name. A missing or null filesize stays 0 with empty size text.
     */
    private void createLinkFromAllDebrid(JsonElement jsonElement) {
        JsonObject dataObject = jsonElement.getAsJsonObject().get("data").getAsJsonObject();
        // "link", "host" and "filename" inside "data" are required; missing ones make the
        // accessors throw inside the subscriber.
        String file = dataObject.get("link").getAsString();
        String host = dataObject.get("host").getAsString();
        String fileName = dataObject.get("filename").getAsString();
        double fileSize = 0.0;
        String sSize = "";
        if (dataObject.has("filesize")) {
            if (!dataObject.get("filesize").isJsonNull()) {
                fileSize = dataObject.get("filesize").getAsDouble();
            }
            if (fileSize > 0) {
                sSize = Utils.byteToMb(fileSize);
            }
        }

        Link link = new Link();
        link.setmMovieId(mMovieId);
        link.setmType(mType);
        link.setSource_label("");
        link.setInfoTwo("[ speed: high, quality: high ]");
        link.setSize(sSize);
        link.setRealSize(fileSize);
        link.setUrl(file);
        link.setHost(host);
        link.setSortData("ALL");
        link.setAudioCodec(Utils.checkAudioCodec(fileName));
        link.setQuality(Utils.checkQuality(fileName));
        link.setVideoType(Utils.checkVideoType(fileName));
        // The third-party tag mirrors the sort key, as in the other debrid paths, which use "DEB"
        // and "PREMIUMIZE".
        link.setThirdparty("ALL");
        link.setColorCode(getResources().getColor(R.color.colorAccent));

        // Utils.sortByQuality runs after every insert, as in the result handler.
        if (mLinks != null) {
            mLinks.add(link);
            tvCountLink.setText(mLinks.size() + " links");
            Utils.sortByQuality(mLinks);
            if (linkAdapter != null) {
                linkAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * provider is the host name from the search result, and it becomes the host of every entry
     * this lookup adds.
     */
    private void getLinkPremiumize(final String file, final String provider) {
        String token = tinDB.getStringDefaultValue(Constants.APIKEY_PREMIUMIZE, "");
        if (!TextUtils.isEmpty(token)) {
            getDirectPremiumize = TraktMovieApi.directLink(token, file)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull JsonElement jsonElement) throws Exception {
                            // Runs on the main thread through observeOn. A failed request adds
                            // nothing.
                            createLinkPremiumize(jsonElement, provider);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        }
                    });
        }
    }

    /**
     * Only a "success" status adds entries, and each content item needs a non-null "link".
     */
    private void createLinkPremiumize(JsonElement jsonElement, String host) {
        // "status" must be present or the accessor throws. "content" must be an array for a
        // successful reply.
        if (jsonElement.getAsJsonObject().get("status").getAsString().equals("success")) {

            String nameQuality = "";

            JsonArray jsonArrayContent = jsonElement.getAsJsonObject().get("content").getAsJsonArray();
            if (jsonArrayContent != null) {
                if (jsonArrayContent.size() > 0) {
                    for (int a = 0; a < jsonArrayContent.size(); a++) {
                        JsonObject jsonObjectContent = jsonArrayContent.get(a).getAsJsonObject();
                        if (jsonObjectContent.has("link")) {
                            if (!jsonObjectContent.get("link").isJsonNull()) {
                                String link = jsonObjectContent.get("link").getAsString();
                                // "size" is required for each item with a link. It is read as a
                                // long and widened to double for Utils.byteToMb and the numeric
                                // size.
                                double size = jsonObjectContent.get("size").getAsLong();
                                String sizeText = Utils.byteToMb(size);
                                // The first matching number wins: a link with "720" anywhere is
                                // 720p even if it also holds "2160", and a link with none of the
                                // three numbers is "HQ".
                                if (link.contains("720")) {
                                    nameQuality = "720p";
                                } else if (link.contains("1080")) {
                                    nameQuality = "1080p";
                                } else if (link.contains("2160")) {
                                    nameQuality = "2K";
                                } else {
                                    nameQuality = "HQ";
                                }

                                int color = getResources().getColor(R.color.white);
                                // nameQuality is always set by the branches above, so in practice
                                // this check only skips items whose link is empty.
                                if (!TextUtils.isEmpty(nameQuality) && !TextUtils.isEmpty(link)) {
                                    Link linkNew = new Link();
                                    linkNew.setmMovieId(mMovieId);
                                    linkNew.setmType(mType);
                                    linkNew.setUrl(link);
                                    linkNew.setHost(host);
                                    linkNew.setSortData("PREMIUMIZE");
                                    linkNew.setThirdparty("PREMIUMIZE");
                                    linkNew.setQuality(nameQuality);
                                    linkNew.setInfoTwo("[ speed: high, quality: high ]");
                                    linkNew.setColorTwo(color);
                                    linkNew.setSize(sizeText);
                                    linkNew.setRealSize(size);
                                    linkNew.setColorCode(getResources().getColor(R.color.colorAccent));
                                    mLinks.add(linkNew);
                                    // Entries from this path are added without a sort, unlike the
                                    // other two debrid paths.
                                    tvCountLink.setText(this.mLinks.size() + " links");
                                    if (linkAdapter != null) {
                                        linkAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void getLinkRealDebrid(final String file) {
        String token = tinDB.getString(Constants.TOKEN_REAL_DEBRID);
        final String tokenType = tinDB.getString(Constants.TOKEN_TYPE_REAL_DEBRID);
        if (!TextUtils.isEmpty(token)) {

            // Failed requests are retried as RetryWhen decides before the error consumer sees
            // them; results come back on the main thread.
            getLinkRealDebrid = TraktMovieApi.getLinkRealDebrid(file, tokenType, token)
                    .retryWhen(new RetryWhen(1, 1000))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull JsonElement jsonElement) throws Exception {
                            // error_code 8 means the access token expired
                            if (jsonElement.getAsJsonObject().has("error_code")) {
                                if (jsonElement.getAsJsonObject().get("error_code").getAsInt() == 8) {
                                    getTokenRealDebridData();
                                }
                            }

                            // Error and download are checked separately, so a reply carrying both
                            // still adds its entry.
                            if (jsonElement.getAsJsonObject().has("download")) {
                                createLinkFromRealDebrid(jsonElement);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                            // Only a failure whose text mentions 401 leads to a token refresh.
                            // Other errors are dropped.
                            if (throwable.toString().contains("401")) {
                                getTokenRealDebridData();
                            }
                        }
                    });
        }
    }

    private void getTokenRealDebridData() {
        // Reads the stored client id, secret and refresh token, which getTokenRealDebrid trades
        // for a new access token.
        String clientid = tinDB.getString(Constants.CLIENT_ID_REAL_DEBRID);
        String clientSecret = tinDB.getString(Constants.CLIENT_SECRET_REAL_DEBRID);
        String refreshToken = tinDB.getString(Constants.TOKEN_REFRESH_REAL_DEBRID);
        getTokenRealDebrid(clientid, clientSecret, refreshToken);
    }

    private void getTokenRealDebrid(String clientId, String clientSecret, String token) {
        getTokenRealDebrid = TraktMovieApi.getTokenRealDebrid(clientId, clientSecret, token)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull JsonElement jsonElement) throws Exception {
                        // All three values are stored together. The next getLinkRealDebrid call
                        // reads TinDB afresh and uses the new token, while the lookup that failed
                        // is not repeated here.
                        String accessToken = jsonElement.getAsJsonObject().get("access_token").getAsString();
                        String refreshToken = jsonElement.getAsJsonObject().get("refresh_token").getAsString();
                        String tokenType = jsonElement.getAsJsonObject().get("token_type").getAsString();
                        tinDB.putString(Constants.TOKEN_REAL_DEBRID, accessToken);
                        tinDB.putString(Constants.TOKEN_REFRESH_REAL_DEBRID, refreshToken);
                        tinDB.putString(Constants.TOKEN_TYPE_REAL_DEBRID, tokenType);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {

                    }
                });
    }

    private void createLinkFromRealDebrid(JsonElement jsonElement) {

        // Needs "download", "host" and "filename"; a missing or null filesize leaves size 0 and
        // empty size text.
        String file = jsonElement.getAsJsonObject().get("download").getAsString();
        String host = jsonElement.getAsJsonObject().get("host").getAsString();
        String fileName = jsonElement.getAsJsonObject().get("filename").getAsString();
        double fileSize = 0.0;
        String sSize = "";
        if (jsonElement.getAsJsonObject().has("filesize")) {
            if (!jsonElement.getAsJsonObject().get("filesize").isJsonNull()) {
                fileSize = jsonElement.getAsJsonObject().get("filesize").getAsDouble();
            }
            if (fileSize > 0) {
                sSize = Utils.byteToMb(fileSize);
            }
        }

        Link link = new Link();
        link.setmMovieId(mMovieId);
        link.setmType(mType);
        link.setSource_label("");
        link.setSize(sSize);
        link.setRealSize(fileSize);
        link.setUrl(file);
        link.setHost(host);
        // "DEB" as both sort key and third-party tag keeps these entries apart from the "ALL" and
        // "PREMIUMIZE" ones.
        link.setSortData("DEB");
        link.setAudioCodec(Utils.checkAudioCodec(fileName));
        link.setQuality(Utils.checkQuality(fileName));
        link.setVideoType(Utils.checkVideoType(fileName));
        link.setThirdparty("DEB");
        link.setColorCode(getResources().getColor(R.color.colorAccent));

        if (mLinks != null) {
            mLinks.add(link);
            tvCountLink.setText(mLinks.size() + " links");
            Utils.sortByQuality(mLinks);
            if (linkAdapter != null) {
                linkAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showDialogAction(final Link link) {
        AlertDialog.Builder builder;
        // The themed builder is used from API 21 up; older versions get the default dialog look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(LinkActivity.this, R.style.ExitPlayer_theme);
        } else {
            builder = new AlertDialog.Builder(LinkActivity.this);
        }
        builder.setTitle(link.toString());
        // Each item's index is the action number used by doAction and the resolver callbacks: 0
        // play, 1 subtitles, 2 another app, 3 download, 4 copy. The array order and those branches
        // must change together.
        builder.setItems(new String[]{"Play", "Play with subtitles", "Play with...", "Download with ADM", "Copy to clipboard"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                doAction(which, link);
            }
        });

        builder.create().show();
    }

    private void doAction(int which, Link link) {
        // Embed-page URLs are resolved first and carry the chosen index through to the callback,
        // which runs the same action on the resolved URL.
        if (link.getUrl().contains("mixdrop.co/e")) {
            getLinkMixDrop(link, which);
        } else if (!link.getUrl().contains("abcvideo.cc") && !link.getUrl().contains("oogly.io") && !link.getUrl().contains("supervideo.tv")) {
            if (which == 0) {
                gotoPlay(link);
            } else if (which == 1) {
                gotoSubtitle(link);
            } else if (which == 2) {
                gotoAnotherPlayer(link);
            } else if (which == 3) {
                callAdmDownload(link);
            } else if (which == 4) {
                copyLink(link);
            }
        } else {
            getLinkAbc(link, which);
        }
    }

    private void gotoSubtitle(Link link) {
        // The subtitle screen gets the same title extras as the internal player. The ab9, ac1, ac2
        // and cookie entries are sent empty.
        Intent intent = new Intent(getApplicationContext(), SubtitleActivity.class);
        intent.putExtra(Constants.PLAY_URL, link.getUrl());
        intent.putExtra("com.valsanor.net.commons.aa1", mMovieId);
        intent.putExtra("com.valsanor.net.commons.ab8", mCurrentSeason);
        intent.putExtra("com.valsanor.net.commons.ab6", mCurrentEpisode);
        intent.putExtra("com.valsanor.net.commons.ab2", seasons);
        intent.putExtra("com.valsanor.net.commons.ab3", episodes);
        intent.putExtra(Constants.DURATION_CURRENT, 0);
        intent.putExtra("com.valsanor.net.commons.aa3", mType);
        intent.putExtra("com.valsanor.net.commons.aa8", mDate);
        intent.putExtra("com.valsanor.net.commons.aa4", mThumb);
        intent.putExtra("com.valsanor.net.commons.aa5", mCover);
        intent.putExtra("com.valsanor.net.commons.aa2", mTitle);
        intent.putExtra("com.valsanor.net.commons.aa7", mImdb);
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.valsanor.net.commons.ab9", null);
        intent.putExtras(bundle);
        intent.putParcelableArrayListExtra("com.valsanor.net.commons.ac1", null);
        intent.putExtra("com.valsanor.net.commons.ac2", "");
        intent.putExtra("cookie", "");
        startActivity(intent);
    }

    private void copyLink(final Link link) {
        // The toast shows before the copy call returns.
        Toast.makeText(getApplicationContext(), "Copied", Toast.LENGTH_SHORT).show();
        Utils.copyToClipboard(link.getUrl(), getApplicationContext());
    }

    private void callAdmDownload(final Link link) {
        // Tries the three package names in order and launches the first one installed. When none
        // is, the store page of the first package opens.
        if (Utils.isPackageInstalled("com.dv.adm", getApplicationContext())) {
            Utils.callPackageNameNosendData(getApplicationContext(), "com.dv.adm", mTitle, link.getUrl(), "video/mp4");
        } else if (Utils.isPackageInstalled("com.dv.adm.pay", getApplicationContext())) {
            Utils.callPackageNameNosendData(getApplicationContext(), "com.dv.adm.pay", mTitle, link.getUrl(), "video/mp4");
        } else if (Utils.isPackageInstalled("com.dv.adm.old", getApplicationContext())) {
            Utils.callPackageNameNosendData(getApplicationContext(), "com.dv.adm.old", mTitle, link.getUrl(), "video/mp4");
        } else {
            Utils.openGp(getApplicationContext(), "com.dv.adm");
        }
    }

    private void gotoPlay(final Link link) {
        // Hides the search spinner so it isn't left running when the user comes back from the
        // player.
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
        // The stored player choice defaults to the internal player. Any value that matches none of
        // the first three branches falls through to the last one.
        int typePlayer = tinDB.getInt(Constants.DEFAULT_PLAYER_KEY, Constants.INTERNAL_PLAYER);
        if (typePlayer == Constants.INTERNAL_PLAYER) {
            Intent intent = new Intent(getApplicationContext(), PlayerActivityVer2.class);
            intent.putExtra(Constants.PLAY_URL, link.getUrl());
            intent.putExtra("com.valsanor.net.commons.aa1", mMovieId);
            intent.putExtra("com.valsanor.net.commons.ab8", mCurrentSeason);
            intent.putExtra("com.valsanor.net.commons.ab6", mCurrentEpisode);
            intent.putExtra("com.valsanor.net.commons.ab2", seasons);
            intent.putExtra("com.valsanor.net.commons.ab3", episodes);
            intent.putExtra(Constants.DURATION_CURRENT, 0);
            intent.putExtra("com.valsanor.net.commons.aa3", mType);
            intent.putExtra("com.valsanor.net.commons.aa8", mDate);
            intent.putExtra("com.valsanor.net.commons.aa4", mThumb);
            intent.putExtra("com.valsanor.net.commons.aa5", mCover);
            intent.putExtra("com.valsanor.net.commons.aa2", mTitle);
            Bundle bundle = new Bundle();
            bundle.putParcelable("com.valsanor.net.commons.ab9", null);
            intent.putExtras(bundle);
            intent.putParcelableArrayListExtra("com.valsanor.net.commons.ac1", null);
            intent.putExtra("com.valsanor.net.commons.ac2", "");
            intent.putExtra("com.valsanor.net.commons.aa7", mImdb);
            intent.putExtra("cookie", "");
            startActivity(intent);
        } else if (typePlayer == Constants.ONE_PLAYER) {
            // Only this branch passes the entry's cookie along.
            playWithOnePlayer(link, link.getCookie());
        } else if (typePlayer == Constants.MX_PLAYER) {
            // The package named in code is checked before the one from resources, so it wins when
            // both are installed.
            if (Utils.isPackageInstalled("com.mxtech.videoplayer.pro", getApplicationContext())) {
                Utils.playWithDefaultPackage(LinkActivity.this, "com.mxtech.videoplayer.pro", link.getUrl(), mTitle);
            } else if (Utils.isPackageInstalled(getResources().getString(R.string.mx_package_name), getApplicationContext())) {
                Utils.playWithDefaultPackage(LinkActivity.this, getResources().getString(R.string.mx_package_name), link.getUrl(), mTitle);
            } else {
                Toast.makeText(getApplicationContext(), "You need install MX player.", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (Utils.isPackageInstalled(getResources().getString(R.string.vlc_package_name), getApplicationContext())) {
                Utils.playWithDefaultPackage(LinkActivity.this, getResources().getString(R.string.vlc_package_name), link.getUrl(), mTitle);
            } else {
                Toast.makeText(getApplicationContext(), "You need install vlc player.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void playWithOnePlayer(Link link, String cookie) {
        // The year is derived as in sendCommand: "2019-05-01" gives "2019".
        String year = "";
        if (!TextUtils.isEmpty(mDate)) {
            if (mDate.contains("-")) {
                year = mDate.split("-")[0];
            }
        }
        // Nothing happens, not even a toast, when this package isn't installed.
        if (Utils.isPackageInstalled("com.one.player", LinkActivity.this)) {
            MediaDataOnePlayer data = new MediaDataOnePlayer();
            data.setMovieId(String.valueOf(mMovieId));
            data.setUrlPlay(link.getUrl());
            // The whole current list is passed along with the chosen URL. The type is 0 for a
            // movie and 1 for anything else.
            data.setLinks(mLinks);
            data.setName(mTitle);
            data.setYear(year);
            if (mType.equals("movie")) {
                data.setType(0);
            } else {
                data.setType(1);
            }
            data.setCookie(cookie);
            if (mCurrentEpisode != null) {
                data.setCurrentEpisode(mCurrentEpisode.getEpisode_number());
                data.setEpisode_id(String.valueOf(mCurrentEpisode.getId()));
            }
            if (episodes != null) {
                data.setCount_episode(episodes.size());
            }
            if (mCurrentSeason != null) {
                data.setCurrentSeason(mCurrentSeason.getNumber());
            }

            if (seasons != null) {
                data.setCount_season(seasons.size());
            }
            data.setCover(mCover);
            data.setThumbnail(mThumb);

            data.setCurrentDuration(0L);
            // The serialized data is written to play.txt before the package is launched with the
            // chosen URL.
            Utils.writeDataPlay("play.txt", new Gson().toJson(data));
            Utils.callPackageName(LinkActivity.this, "com.one.player", "video/mp4", link.getUrl());
        }
    }

    private void getLinkMixDrop(final Link link, final int type) {
        // The resolver object is kept reachable by the cancel listener below, which destroys it if
        // the user cancels the progress dialog.
        final GetLinkMixDrop getLinkMixDrop = new GetLinkMixDrop();
        getLinkMixDrop.init(new GetLinkCallback() {
            @Override
            public void getLinkSuccess(String url, int index, String sub, String extra) {

            }

            @Override
            public void getLinkSuccess(String link1, String typeSub) {

                if (!TextUtils.isEmpty(link1) && link1.startsWith("//")) {
                    link1 = "https:" + link1;
                    link.setUrl(link1);
                    if (type == 0) {
                        gotoPlay(link);
                    } else if (type == 1) {
                        gotoSubtitle(link);
                    } else if (type == 2) {
                        gotoAnotherPlayer(link);
                    } else if (type == 3) {
                        callAdmDownload(link);
                    } else if (type == 4) {
                        copyLink(link);
                    }
                    // The dialog closes after the action starts, so the user sees the wait message
                    // until the resolved URL is handed over.
                    if (prDialogGetlink != null && prDialogGetlink.isShowing()) {
                        prDialogGetlink.dismiss();
                    }
                }
            }

            @Override
            public void timeout(int s) {
                // On timeout the user gets an error toast and the dialog closes; the entry keeps
                // its embed URL, so picking it again resolves from scratch.
                Toast.makeText(getApplicationContext(), R.string.link_error, Toast.LENGTH_SHORT).show();
                if (prDialogGetlink != null && prDialogGetlink.isShowing()) {
                    prDialogGetlink.dismiss();
                }
            }

        }, new WeakReference<LinkActivity>(this), link.getUrl(), "mixdrop");
        // The resolver's view is set up before the URL is called; the progress dialog is shown
        // right after the request begins.
        getLinkMixDrop.setUpView();
        getLinkMixDrop.callUrl();
        prDialogGetlink = new ProgressDialog(LinkActivity.this, R.style.ProgressDialog);
        prDialogGetlink.setMessage("Please wait checking link!");
        prDialogGetlink.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getLinkMixDrop.destroyActivity();
            }
        });
        prDialogGetlink.show();
    }

    private void getLinkAbc(final Link link, final int type) {
        final GetLinkABC getLink = new GetLinkABC();
        getLink.init(new GetLinkCallback() {
            @Override
            public void getLinkSuccess(String url, int index, String sub, String extra) {

            }

            @Override
            public void getLinkSuccess(String link1, String sub) {
                // Unlike the other resolver, only an absolute URL starting with "http" is accepted
                // and used as it is.
                if (!TextUtils.isEmpty(link1) && link1.startsWith("http")) {
                    link.setUrl(link1);
                    if (type == 0) {
                        gotoPlay(link);
                    } else if (type == 1) {
                        gotoSubtitle(link);
                    } else if (type == 2) {
                        gotoAnotherPlayer(link);
                    } else if (type == 3) {
                        callAdmDownload(link);
                    } else if (type == 4) {
                        copyLink(link);
                    }
                    if (prDialogGetlink != null && prDialogGetlink.isShowing()) {
                        prDialogGetlink.dismiss();
                    }
                }
            }

            @Override
            public void timeout(int s) {
                Toast.makeText(getApplicationContext(), R.string.link_error, Toast.LENGTH_SHORT).show();
                if (prDialogGetlink != null && prDialogGetlink.isShowing()) {
                    prDialogGetlink.dismiss();
                }
            }
        }, new WeakReference<LinkActivity>(this), link.getUrl(), "mixdrop");
        getLink.setUpView();
        getLink.callUrl();
        // Both resolvers share prDialogGetlink, so this assignment replaces the reference to any
        // earlier dialog.
        prDialogGetlink = new ProgressDialog(LinkActivity.this, R.style.ProgressDialog);
        prDialogGetlink.setMessage("Please wait checking link!");
        prDialogGetlink.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getLink.destroyActivity();
            }
        });
        prDialogGetlink.show();
    }

    private void gotoAnotherPlayer(final Link link) {
        // An ACTION_VIEW intent with a video/mp4 type lets Android pick an app. An empty URL does
        // nothing, and having no app to handle it is caught and ignored.
        try {
            if (!TextUtils.isEmpty(link.getUrl())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(link.getUrl()), "video/mp4");
                intent.putExtra(Intent.EXTRA_TITLE, mTitle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
        }
    }

    private void loadBanner() {
        // The 728x90 banner is used on devices Utils.isDirectTv reports as TV, the 320x50 one
        // elsewhere.
        AdSize size = AdSize.SIZE_320x50;
        if (Utils.isDirectTv(getApplicationContext())) {
            size = AdSize.SIZE_728x90;
        }
        adView = new AdView(LinkActivity.this, size);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        adView.setLayoutParams(lp);

        bannerContainer.addView(adView);
        adView.setListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdInfo properties) {
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError error) {
                // A failed load falls back to the second ad network, which adds its own banner to
                // the same container.
                loadBannerApplovin();
            }

            @Override
            public void onAdExpanded(Ad ad) {

            }

            @Override
            public void onAdCollapsed(Ad ad) {

            }

            @Override
            public void onAdDismissed(Ad ad) {

            }
        });

        adView.loadAd();
    }

    private void loadBannerApplovin() {
        // A NullPointerException during setup is caught, so a failed fallback banner never ends
        // the screen.
        try {
            bannerApplovin = new AppLovinAdView(AppLovinAdSize.BANNER, LinkActivity.this);
            bannerApplovin.setAdLoadListener(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                }

                @Override
                public void failedToReceiveAd(int i) {
                }
            });
            if (bannerContainer != null) {
                bannerContainer.addView(bannerApplovin);
            }
            bannerApplovin.loadNextAd();
        } catch (NullPointerException ignored) {

        }
    }

    private void cancelRequest() {
        // Unregistering first stops late results from reaching a finished screen. Each lookup is
        // then disposed only if it was started.
        GlobalBus.getBus().unregister(this);
        if (requestLinkAllDebrid != null) {
            requestLinkAllDebrid.dispose();
        }

        if (getTokenRealDebrid != null) {
            getTokenRealDebrid.dispose();
        }

        if (getLinkRealDebrid != null) {
            getLinkRealDebrid.dispose();
        }

        if (getDirectPremiumize != null) {
            getDirectPremiumize.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this screen, which leads to onDestroy and the cleanup there.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cancel command is posted before cancelRequest unregisters from the bus, so the
        // search side is told to stop. sendCommand still reads tinDB and mType here, which
        // loadData has set.
        sendCommand("awesome_cancel");
        cancelRequest();
        if (adView != null) {
            adView.destroy();
        }
        if (bannerApplovin != null) {
            bannerApplovin.destroy();
        }
    }

    /**
     * Shown when a search can't run without the "react" flag. The only button restarts the whole
     * app.
     */
    private void showDialogWarningReact() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(LinkActivity.this, R.style.ExitPlayer_theme);
        } else {
            builder = new AlertDialog.Builder(LinkActivity.this, R.style.Dialog_Dark);
        }
        builder.setTitle("Oops...");
        builder.setMessage("Something went wrong, you need restart app!");
        builder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Schedule a relaunch of the splash screen, then kill the process
                        Intent mStartActivity = new Intent(getApplicationContext(), SplashActivity.class);
                        // These flags start the splash screen in a fresh task with no older
                        // activities left behind.
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        int mPendingIntentId = 0;
                        // FLAG_IMMUTABLE is required for PendingIntents on recent Android
                        // versions, and FLAG_ONE_SHOT lets this one fire only once.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity,
                                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                        // The alarm fires about 100 ms later, after System.exit has ended the
                        // process, so the splash screen opens in a new process.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        System.exit(2);
                    }
                }
        );

        dialogWarningReact = builder.create();
        // The positive button exists only once the dialog is shown, so it is styled and given
        // focus afterwards.
        if (dialogWarningReact != null && !dialogWarningReact.isShowing()) {
            dialogWarningReact.show();
            Button btnPositive = dialogWarningReact.getButton(DialogInterface.BUTTON_POSITIVE);
            btnPositive.setBackgroundResource(R.drawable.button_dialog_focus);
            btnPositive.requestFocus();
        }
    }

    private void setUpCast() {
        try {
            // Cast setup is skipped in television UI mode or when no UiModeManager is available. A
            // RuntimeException during setup is caught and leaves casting off.
            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager != null) {
                if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                    return;
                }
            } else {
                return;
            }
            // The mini controller is attached when Casty is created; the route button is wired
            // before the connect listener is set.
            casty = Casty.create(this).withMiniController();
            setUpMediaRouteButton();
            casty.setOnConnectChangeListener(new Casty.OnConnectChangeListener() {
                @Override
                public void onConnected() {

                }

                @Override
                public void onDisconnected() {

                }
            });
        } catch (RuntimeException e) {

        }
    }

    private void setUpMediaRouteButton() {
        mediaRouteButton = findViewById(R.id.media_route_button);
        ContextThemeWrapper ctw = new ContextThemeWrapper(getApplicationContext(), R.style.Theme_MediaRouter);
        // The remote-indicator drawable comes from the MediaRouter theme. The TypedArray is
        // recycled once the drawable has been read.
        TypedArray array = ctw.obtainStyledAttributes(null, androidx.mediarouter.R.styleable.MediaRouteButton, R.attr.mediaRouteButtonStyle, 0);
        Drawable buttonDrawable = array.getDrawable(androidx.mediarouter.R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
        array.recycle();
        if (buttonDrawable != null) {
            // Tints the indicator white. When the theme gives no drawable, the button keeps its
            // default.
            androidx.core.graphics.drawable.DrawableCompat.setTint(buttonDrawable, getResources().getColor(R.color.white));
            mediaRouteButton.setRemoteIndicatorDrawable(buttonDrawable);
        }
        mediaRouteButton.jumpDrawablesToCurrentState();
        // Hands the styled button to Casty, which uses it to show and pick cast routes.
        casty.setUpMediaRouteButton(mediaRouteButton);
    }
}
