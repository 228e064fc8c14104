/*
 * Shows the subtitles found for one movie or episode and opens the player with the one the user
 * taps. loadData reads the title, ids, season, episode and other extras from the starting intent,
 * then starts two lookups at once: a GetSubSceneTask on the AsyncTask thread pool and an RxJava
 * request through TraktMovieApi whose JSON rows become Subtitles. Both lookups append to the one
 * mSubtitles list behind SubtitlesAdapter, and each hides the progress bar once it delivers
 * results. A tap forwards every received extra, plus the chosen subtitle and the whole list, to
 * PlayerActivityVer2. loadData writes into the views, adapter and tinDB that initView creates, so
 * initView has to run first.
 */
package com.valsanor.net;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.valsanor.net.adapter.SubtitlesAdapter;
import com.valsanor.net.base.BaseActivity;
import com.valsanor.net.callback.GetSubsceneListener;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.model.Episode;
import com.valsanor.net.model.Season;
import com.valsanor.net.model.Subtitles;
import com.valsanor.net.network.TraktMovieApi;
import com.valsanor.net.task.GetSubSceneTask;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import pl.droidsonroids.casty.Casty;

import java.util.ArrayList;

public class SubtitleActivity extends BaseActivity {

    /**
     * Holds the one RxJava request started by getOpenSubMovies or getOpenSubTVShows, so that
     * onDestroy can dispose it.
     */
    private io.reactivex.disposables.Disposable requestOpenSub;

    private ListView lvSubtitle;
    private TextView tvTitle, tvSubName;
    private ImageView imgBack;

    private SubtitlesAdapter adapter;

    private long mMovieId;
    /**
     * Nothing in this class changes this from 0; the value is passed to the player as the
     * DURATION_CURRENT extra.
     */
    private int mCurrentDuration = 0;
    private String playUrl;
    private Season mCurrentSeason;
    private Episode mCurrentEpisode;

    private ArrayList<Season> seasons;
    private ArrayList<Episode> episodes;

    private String mType;
    private String mDate;
    private String mThumb;
    private String mCover;
    private String mImdb;
    private String mTitle;

    /**
     * This is the same list instance the adapter shows. Rows are only ever appended, and a clicked
     * row's position is used directly as an index into it.
     */
    private ArrayList<Subtitles> mSubtitles;

    private ProgressBar loading;
    private Casty casty;

    private TinDB tinDB;


    @Override
    public int getLayoutId() {
        return R.layout.activity_subtitle;
    }

    @Override
    public void initView() {

        imgBack = (ImageView) findViewById(R.id.imgBack);

        tvTitle = (TextView) findViewById(R.id.tvNameMovie);
        tvSubName = (TextView) findViewById(R.id.tvSubName);

        lvSubtitle = (ListView) findViewById(R.id.lvSubtitle);

        loading = (ProgressBar) findViewById(R.id.loading);
        // getOpenSubMovies, getOpenSubTVShows and createSubTitles read stored settings from tinDB,
        // so it must exist before loadData runs.
        tinDB = new TinDB(getApplicationContext());

        mSubtitles = new ArrayList<>();
        // The adapter wraps mSubtitles itself, so adding to the list and then calling
        // notifyDataSetChanged is enough to show a new row.
        adapter = new SubtitlesAdapter(mSubtitles, getApplicationContext());
        lvSubtitle.setAdapter(adapter);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setUpCast();

        lvSubtitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The player receives every extra this screen read, under the same keys. It also
                // gets the duration, the chosen subtitle, the full list, that subtitle's encoding
                // and an empty cookie.
                Intent intent = new Intent(getApplicationContext(), PlayerActivityVer2.class);
                intent.putExtra(Constants.PLAY_URL, playUrl);
                intent.putExtra("com.valsanor.net.commons.aa1", mMovieId);
                intent.putExtra("com.valsanor.net.commons.ab8", mCurrentSeason);
                intent.putExtra("com.valsanor.net.commons.ab6", mCurrentEpisode);
                intent.putExtra("com.valsanor.net.commons.ab2", seasons);
                intent.putExtra("com.valsanor.net.commons.ab3", episodes);
                intent.putExtra(Constants.DURATION_CURRENT, mCurrentDuration);
                intent.putExtra("com.valsanor.net.commons.aa3", mType);
                intent.putExtra("com.valsanor.net.commons.aa8", mDate);
                intent.putExtra("com.valsanor.net.commons.aa4", mThumb);
                intent.putExtra("com.valsanor.net.commons.aa5", mCover);
                intent.putExtra("com.valsanor.net.commons.aa2", mTitle);
                Bundle extras = new Bundle();
                extras.putParcelable("com.valsanor.net.commons.ab9", mSubtitles.get(position));
                intent.putExtras(extras);
                intent.putParcelableArrayListExtra("com.valsanor.net.commons.ac1", mSubtitles);

                intent.putExtra("com.valsanor.net.commons.ac2", mSubtitles.get(position).getEncoding());
                intent.putExtra("com.valsanor.net.commons.aa7", mImdb);
                intent.putExtra("cookie", "");
                startActivity(intent);
            }
        });


    }

    @Override
    public void loadData() {
        // Extras that are missing leave the strings and parcelables null and mMovieId at 0.
        if (getIntent() != null) {
            Intent intent = getIntent();
            mMovieId = intent.getLongExtra("com.valsanor.net.commons.aa1", 0l);
            playUrl = intent.getStringExtra(Constants.PLAY_URL);
            mCurrentSeason = intent.getParcelableExtra("com.valsanor.net.commons.ab8");
            mCurrentEpisode = intent.getParcelableExtra("com.valsanor.net.commons.ab6");
            seasons = intent.getParcelableArrayListExtra("com.valsanor.net.commons.ab2");
            episodes = intent.getParcelableArrayListExtra("com.valsanor.net.commons.ab3");
            mType = intent.getStringExtra("com.valsanor.net.commons.aa3");
            mDate = intent.getStringExtra("com.valsanor.net.commons.aa8");
            mTitle = intent.getStringExtra("com.valsanor.net.commons.aa2");
            mCover = intent.getStringExtra("com.valsanor.net.commons.aa5");
            mThumb = intent.getStringExtra("com.valsanor.net.commons.aa4");
            mImdb = intent.getStringExtra("com.valsanor.net.commons.aa7");

            tvTitle.setText(mTitle);

            // The season-by-episode label is set only when both a season and an episode were
            // passed; otherwise tvSubName keeps its layout text.
            if (mCurrentEpisode != null && mCurrentSeason != null) {
                fillName();
            }

            // Both lookups run at the same time, and their rows land in mSubtitles in whatever
            // order the results arrive.
            getSubSceneTask();
            getOpenSubTitle();
        }
    }

    /**
     * Numbers 1 to 9 get a leading zero; 0, negatives and 10 or more are printed as they are. For
     * example, season 3 episode 12 gives "03x12", and season 0 episode 5 gives "0x05".
     */
    private void fillName() {
        String nameSeason = "";

        if (mCurrentSeason.getNumber() > 0 && mCurrentSeason.getNumber() < 10) {
            nameSeason += "0" + mCurrentSeason.getNumber();
        } else {
            nameSeason += mCurrentSeason.getNumber();
        }

        String nameEpisode = "";

        if (mCurrentEpisode.getEpisode_number() > 0 && mCurrentEpisode.getEpisode_number() < 10) {
            nameEpisode += "0" + mCurrentEpisode.getEpisode_number();
        } else {
            nameEpisode += mCurrentEpisode.getEpisode_number();
        }

        tvSubName.setText(nameSeason.concat("x").concat(nameEpisode));
    }

    /**
     * Cast is set up only when the UI mode is not television; on a TV device casty stays null and
     * no route button is configured. A RuntimeException during setup is swallowed, so the screen
     * still opens without cast. The connect listeners do nothing.
     */
    private void setUpCast() {
        try {
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (uiModeManager != null && uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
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
            }
        } catch (RuntimeException ignored) {

        }
    }

    /**
     * Reads the route button's remote-indicator drawable from the MediaRouter theme, tints it
     * white and hands the button to casty. It is called only from setUpCast, after casty is
     * assigned, which the last line needs.
     */
    private void setUpMediaRouteButton() {
        Context context = getApplicationContext();
        MediaRouteButton mediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);

        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.Theme_MediaRouter);
        TypedArray mediaRouteButtonTypedArray = themedContext.obtainStyledAttributes(null, androidx.mediarouter.R.styleable.MediaRouteButton, R.attr.mediaRouteButtonStyle, 0);
        Drawable mediaRouteButtonDrawable = mediaRouteButtonTypedArray.getDrawable(androidx.mediarouter.R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
        // The drawable is read before recycle because a TypedArray cannot be used after it is
        // recycled.
        mediaRouteButtonTypedArray.recycle();

        if (mediaRouteButtonDrawable != null) {
            androidx.core.graphics.drawable.DrawableCompat.setTint(mediaRouteButtonDrawable, getResources().getColor(R.color.white));
            mediaRouteButton.setRemoteIndicatorDrawable(mediaRouteButtonDrawable);
        }

        // This makes the newly set drawable show its current state at once, without animating.
        mediaRouteButton.jumpDrawablesToCurrentState();

        casty.setUpMediaRouteButton(mediaRouteButton);
    }

    /**
     * The request runs only for a non-empty id that contains "tt". substring(2) drops the first
     * two characters, so "tt0111161" becomes "0111161". A type equal to "movie" uses the movie
     * request. Any other type reads mCurrentSeason and mCurrentEpisode, so both must be set.
     */
    private void getOpenSubTitle() {
        if (!TextUtils.isEmpty(mImdb) && mImdb.contains("tt")) {
            String imdb = mImdb.substring(2);
            if (mType.equals("movie")) {
                getOpenSubMovies(imdb, 1);
            } else {
                getOpenSubTVShows(mCurrentSeason.getNumber(), mCurrentEpisode.getEpisode_number(), imdb, 1);
            }
        }
    }

    /**
     * Results are tagged with the passed index. Callers here pass 1, the first language, whose
     * COUNTRY_NAME labels the rows. The language code is its stored alpha-3 code, or "eng" if none
     * is stored.
     */
    private void getOpenSubMovies(String imdb, final int index) {

        // The response is observed on the main thread, so addSubTitle and dismissLoading touch
        // views on the UI thread. Each call overwrites requestOpenSub with the new request's
        // handle.
        requestOpenSub = TraktMovieApi.getOpensubMovie(imdb, tinDB.getStringDefaultValue(Constants.COUNTRY_CODE_ALPHA3, "eng"))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement subtitlesResponse) throws Exception {
                        JsonArray array = subtitlesResponse.getAsJsonArray();
                        // The progress bar is hidden only when at least one row comes back. An
                        // empty array leaves it showing unless GetSubSceneTask delivers.
                        if (array != null && array.size() > 0) {
                            dismissLoading();
                            for (int i = 0; i < array.size(); i++) {
                                JsonObject objects = array.get(i).getAsJsonObject();
                                // Each row must have SubFileName, ZipDownloadLink and SubEncoding.
                                // If a key is missing, get returns null and getAsString throws,
                                // and RxJava sends that exception to the error consumer. Rows
                                // already added stay in the list.
                                String name = objects.get("SubFileName").getAsString();
                                String urlDownload = objects.get("ZipDownloadLink").getAsString();
                                objects.get("MovieYear").getAsString();
                                String encoding = objects.get("SubEncoding").getAsString();
                                Subtitles item = createSubTitles(name, urlDownload, encoding, index);
                                addSubTitle(item);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are dropped: the list keeps what it already has and the progress bar
                    // is left as it is.
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Works the same as getOpenSubMovies, except the request also carries the season and episode
     * numbers.
     */
    private void getOpenSubTVShows(int season, int episode, String imdb, final int index) {
        requestOpenSub = TraktMovieApi.getOpensubTvShow(season, episode, imdb, tinDB.getStringDefaultValue(Constants.COUNTRY_CODE_ALPHA3, "eng"))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement subtitlesResponse) throws Exception {
                        JsonArray array = subtitlesResponse.getAsJsonArray();
                        if (array != null && array.size() > 0) {
                            dismissLoading();
                            for (int i = 0; i < array.size(); i++) {
                                JsonObject objects = array.get(i).getAsJsonObject();
                                String name = objects.get("SubFileName").getAsString();
                                String urlDownload = objects.get("ZipDownloadLink").getAsString();
                                objects.get("MovieYear").getAsString();
                                String encoding = objects.get("SubEncoding").getAsString();
                                Subtitles item = createSubTitles(name, urlDownload, encoding, index);
                                addSubTitle(item);
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * The year is the text before the first "-" in mDate, so "2014-11-05" gives "2014". An empty
     * date, or one without "-", gives "". The task reports each result through the listener, which
     * hands it to updateSubAdapter.
     */
    private void getSubSceneTask() {
        String year = "";
        if (!TextUtils.isEmpty(mDate) && mDate.contains("-")) {
            year = mDate.split("-")[0];
        }

        GetSubSceneTask subsceneTask = new GetSubSceneTask(getApplicationContext(), year, mType, mTitle, new GetSubsceneListener() {
            @Override
            public void getSubSceneSuccess(Subtitles item) {
                updateSubAdapter(item);
            }
        });
        // Only the "tv" type sends episode and season to the task. A missing episode is sent as 0.
        if (mType.equals("tv")) {
            int episodeNumber = 0;
            if (mCurrentEpisode != null) {
                episodeNumber = mCurrentEpisode.getEpisode_number();
            }
            subsceneTask.setCurrentEpisode(episodeNumber);
            int seasonNumber = 0;
            if (mCurrentSeason != null) {
                seasonNumber = mCurrentSeason.getNumber();
            }
            // A missing season and an explicit season 0 are both sent as season 1.
            if (seasonNumber == 0) {
                seasonNumber++;
            }
            subsceneTask.setCurrentSeason(seasonNumber);
        }
        // With THREAD_POOL_EXECUTOR the task runs alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        subsceneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The lock covers only posting the Runnable. The add itself runs later on the UI thread, where
     * the RxJava consumers also add rows.
     */
    private synchronized void updateSubAdapter(final Subtitles item) {
        SubtitleActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSubtitles.add(item);
                adapter.notifyDataSetChanged();
                dismissLoading();
            }
        });
    }

    /**
     * Index 1 labels the row with the stored COUNTRY_NAME; any other index uses COUNTRY_NAME_TWO.
     * Both default to "English". Every row built here is marked with OPENSUB_SOURCES.
     */
    private Subtitles createSubTitles(String name, String url, String encoding, int index) {
        String countryName = "";
        if (index == 1) {
            countryName = tinDB.getStringDefaultValue(Constants.COUNTRY_NAME, "English");
        } else {
            countryName = tinDB.getStringDefaultValue(Constants.COUNTRY_NAME_TWO, "English");
        }
        Subtitles item = new Subtitles();
        item.setUrl(url);
        item.setName(name);
        item.setIndex(index);
        item.setEncoding(encoding);
        item.setSource(Constants.OPENSUB_SOURCES);
        item.setCountryName(countryName);
        return item;
    }

    /**
     * The first call hides the bar; later calls find it GONE and do nothing.
     */
    private void dismissLoading() {
        if (loading != null && loading.getVisibility() == View.VISIBLE) {
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is notified after every single row, so a response of 20 rows refreshes the list
     * 20 times.
     */
    private void addSubTitle(Subtitles item) {
        synchronized (mSubtitles) {
            mSubtitles.add(item);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * A subtitle request still running is dropped, so it can't keep the closed screen or update
     * its views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestOpenSub != null) {
            requestOpenSub.dispose();
        }
    }
}
