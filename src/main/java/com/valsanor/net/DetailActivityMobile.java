/*
 * Shows the detail page for one movie or TV show, identified by an id and a type taken from the
 * launching intent. loadData reads those extras, restores the favorite and watched state from
 * DatabaseHelper, wires the buttons and starts the external-id and details requests. When the
 * details arrive, success fills the shared fields (name, date, images, rating, seasons) and only
 * then builds the pager, whose fragments copy those fields into their arguments. Favorite and
 * watched toggles write the local database first and, when a token is stored in TinDB, mirror the
 * change through TraktMovieApi. A banner loads on open, and a counter in TinDB decides when back
 * shows an interstitial; onDestroy disposes every request that was started.
 */
package com.valsanor.net;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdInfo;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdView;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AmazonInterstitialAd;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.valsanor.net.base.BaseActivity;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.JsonUtils;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.commons.Utils;
import com.valsanor.net.database.DatabaseHelper;
import com.valsanor.net.detail.DescriptionFragment;
import com.valsanor.net.detail.SeasonFragmentMobile;
import com.valsanor.net.detail.SeeAlsoFragment;
import com.valsanor.net.model.Category;
import com.valsanor.net.model.Episode;
import com.valsanor.net.model.Favorites;
import com.valsanor.net.model.Season;
import com.valsanor.net.network.TraktMovieApi;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class DetailActivityMobile extends BaseActivity {
    /**
     * Tab labels. The TV pager shows all three in order, while the movie pager shows only
     * titles[0] and titles[2], because getPageTitle maps position 1 to "See Also" for movies.
     */
    public String[] titles = {"Overview", "Season", "See Also",};
    private TabLayout tabs;
    private ViewPager viewPager;
    private ImageView imgBackground, imgBack, imgSwap, imgPlay, imgStar, imgHeader;
    private TextView tvName;
    /**
     * Each Disposable field holds the subscription of one request started in this activity.
     * onDestroy disposes whichever are non-null, because several of them start only after a user
     * action.
     */
    private io.reactivex.disposables.Disposable requestDetails;
    private CheckBox cbWatched;
    private io.reactivex.disposables.Disposable requestTrailer;
    private io.reactivex.disposables.Disposable requestRemoveCollections;
    private io.reactivex.disposables.Disposable requestSeason;
    private io.reactivex.disposables.Disposable requestAddcollection;
    private io.reactivex.disposables.Disposable requestAddHistory;
    private io.reactivex.disposables.Disposable requestRemoveHistory;
    private io.reactivex.disposables.Disposable requestImdb;
    private FloatingActionButton fbPlay;
    /**
     * mCover and mThumb start null. success fills them from backdrop_path and poster_path only
     * while they are still empty, and gotoPlay and the seasons fragment pass them on as they are.
     */
    private String mYoutubeTrailerId, mCover, mThumb;
    private View vTrailer;
    /**
     * Read from the intent in loadData. It is 0 when the extra is absent, and it is the id sent in
     * every request and stored in every database row below.
     */
    private long mMovieId;
    /**
     * Overwritten in loadData. Code below compares it with "movie" or "tv". A value that is
     * neither gets the TV layout (three tabs, no watched box) but the movie branch in gotoPlay and
     * "movies" in the collection requests.
     */
    private String mType = "movie";
    private String mName = "";
    /**
     * Stays "" until success sets it from release_date or first_air_date. The star handler takes
     * the part before the first dash as the year.
     */
    private String date = "";
    /**
     * Filled by success for non-movie types only, after a leading season 0 is dropped. Its first
     * element is the season whose episodes getDataSeasonsFirst fetches.
     */
    private ArrayList<Season> seasons;
    /**
     * Set asynchronously by getDataSeasonsFirst. It stays null if that request fails or has not
     * finished, and gotoPlay then sends no episode extras.
     */
    private ArrayList<Episode> episodesFirst;
    private ArrayList<Category> categories = null;
    private int runTime = 0;
    private double vote_average = 0;
    private AdView adView;
    /**
     * The three interstitial fields are created only when the exit counter has reached 4.
     * onBackPressed checks each one for readiness before showing it.
     */
    private AmazonInterstitialAd amzFinish;
    private AppLovinInterstitialAdDialog interstitialAdDialog;
    /**
     * Set only in the AppLovin load callback. onBackPressed needs it non-null before it can call
     * showAndRender.
     */
    private AppLovinAd loadedAd;
    private LinearLayout bannerContainer;
    private String overview = "";
    private Fragment frDescription, frSeasons, frSeeAlso;
    private AppLovinAdView bannerApplovin;
    /**
     * Both helpers are created in loadData, before any listener that uses them is attached, so
     * every click handler here can rely on them.
     */
    private TinDB tinDB;
    private DatabaseHelper db;


    @Override
    public int getLayoutId() {
        return R.layout.activity_detail_mobile;
    }

    @Override
    public void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabs = (TabLayout) findViewById(R.id.tabs);
        imgBackground = (ImageView) findViewById(R.id.imgBackground);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        tvName = (TextView) findViewById(R.id.tvName);
        imgSwap = (ImageView) findViewById(R.id.imgSwap);
        cbWatched = (CheckBox) findViewById(R.id.cbWatched);
        imgPlay = (ImageView) findViewById(R.id.imgPlay);
        imgStar = (ImageView) findViewById(R.id.imgStar);
        vTrailer = (View) findViewById(R.id.vTrailer);
        fbPlay = (FloatingActionButton) findViewById(R.id.fbPlay);
        imgHeader = (ImageView) findViewById(R.id.imgHeader);
        bannerContainer = (LinearLayout) findViewById(R.id.bannerContainer);
        // Registers the app key with the Amazon ads SDK. loadBanner and loadFullAMZ create their
        // Amazon ads after this call.
        AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void loadData() {
        // getLongExtra returns 0 when the id extra is missing. The type extra replaces the "movie"
        // default even when it is absent.
        if (getIntent() != null) {
            mMovieId = getIntent().getLongExtra("com.valsanor.net.commons.aa1", 0);
            mType = getIntent().getStringExtra("com.valsanor.net.commons.aa3");
        }

        // Started first and asynchronously. IMDB_ID keeps "" until this response arrives, so
        // gotoPlay and the seasons fragment get whatever value is set at the time they run.
        loadExternalIds();

        tinDB = new TinDB(getApplicationContext());
        db = new DatabaseHelper(getApplicationContext());
        // The star's activated state mirrors the favorites table, and the star click handler below
        // reads it back to decide whether to add or delete.
        if (db.isFavorite(mMovieId, mType))
            imgStar.setActivated(true);
        else
            imgStar.setActivated(false);

        // The watched box exists only for movies. Its checked state is restored from the movie
        // history table.
        if (mType.equals("movie")) {
            cbWatched.setVisibility(View.VISIBLE);


            if (db.isHistoryMovie(mMovieId)) cbWatched.setChecked(true);
            else cbWatched.setChecked(false);
        } else {
            cbWatched.setVisibility(View.GONE);
        }

        // Play controls are made visible only for movies. For other types they keep the visibility
        // the layout declares.
        if (!TextUtils.isEmpty(mType) && mType.equals("movie")) {
            imgPlay.setVisibility(View.VISIBLE);
            fbPlay.setVisibility(View.VISIBLE);
        }

        vTrailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTrailer();
            }
        });

        // frSeasons is assigned only when the pager creates the Season fragment, which happens for
        // TV shows, so the check skips the swap before then and for movies.
        imgSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (frSeasons != null)
                    ((SeasonFragmentMobile) frSeasons).swapSeasons();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Local database and star state change first. The remote mirror runs afterwards and
        // returns early when no token is stored, so the local change stands on its own.
        imgStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgStar.isActivated()) {
                    db.deleteFavorite(mMovieId, mType);
                    imgStar.setActivated(false);

                    removeCollection();
                } else {
                    Favorites favorites = new Favorites();
                    favorites.setTmdbId(mMovieId);
                    favorites.setTitle(mName);
                    favorites.setmType(mType);
                    // The year is parsed only when date contains a dash, so a tap before the
                    // details load stores no year, and mName is still "" at that point.
                    if (!TextUtils.isEmpty(date) && date.contains("-"))
                        favorites.setYear(Integer.parseInt(date.split("-")[0]));
                    db.addFavorite(favorites);

                    imgStar.setActivated(true);
                    addCollectionData();
                }
            }
        });


        // Position 1 is the Seasons tab for TV and the See Also tab for movies. For example, a
        // movie paged to 1 hides fbPlay and shows it again on 0, while a TV show shows imgSwap
        // only on page 1.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    if (mType.equals("tv")) imgSwap.setVisibility(View.VISIBLE);
                    else {
                        imgSwap.setVisibility(View.GONE);
                        fbPlay.setVisibility(View.GONE);
                    }
                } else {
                    if (mType.equals("movie")) fbPlay.setVisibility(View.VISIBLE);
                    imgSwap.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the movie watched, locally and remotely, only when it is not yet checked.
                // Playback opens on every tap either way.
                if (!cbWatched.isChecked()) {
                    db.addHistoryMovie(mMovieId, mName);
                    cbWatched.setChecked(true);

                    //send data to server
                    addHistoryMovies();
                }
                gotoPlay();
            }
        });

        fbPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as imgPlay: record the watch once, then open playback.
                if (!cbWatched.isChecked()) {
                    db.addHistoryMovie(mMovieId, mName);
                    cbWatched.setChecked(true);

                    //send data to server
                    addHistoryMovies();
                }
                gotoPlay();
            }
        });

        // A CheckBox has already toggled by the time its click listener runs, so isChecked here is
        // the new state: unchecked deletes the history row and checked adds it.
        cbWatched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbWatched.isChecked()) {
                    db.deleteHistoryMovies(mMovieId);
                    removeHistoryMovies();
                } else {
                    db.addHistoryMovie(mMovieId, mName);
                    addHistoryMovies();
                }
            }
        });
        // loadDetails fills the fields and builds the pager. loadBanner starts the Amazon banner,
        // which falls back to AppLovin on failure.
        loadDetails();
        loadBanner();

        // count_exit_detail is raised only by onBackPressed. Starting from 0, exits one to four
        // store 1 to 4, so the fifth open sees 4 and preloads. Back then resets the counter to 1,
        // so after that every fourth open preloads and shows an ad.
        int countOpen = tinDB.getInt("count_exit_detail", 0);
        if (countOpen >= 4) {
            loadFullAMZ();
            loadFullApplovin();
            loadFullUnity();
        }

    }

    /**
     * Runs on the main thread. The response keys read below are expected to be present, and only
     * their JSON null values are guarded. The pager is built at the end of this consumer, after
     * every field it needs has been set.
     */
    private Consumer<JsonElement> success = new Consumer<JsonElement>() {
        @Override
        public void accept(JsonElement response) throws Exception {
            // The star shows only after a successful details response, and the error branch in
            // loadDetails hides it.
            imgStar.setVisibility(View.VISIBLE);
            if (response != null) {
                checkCategory(response);

                // overview, mCover and mThumb are filled only while still empty, so a value
                // already held is kept.
                if (TextUtils.isEmpty(overview))
                    overview = response.getAsJsonObject().get("overview").getAsString();
                if (TextUtils.isEmpty(mCover) && !response.getAsJsonObject().get("backdrop_path").isJsonNull())
                    mCover = "http://image.tmdb.org/t/p/w1280/" + response.getAsJsonObject().get("backdrop_path").getAsString();

                if (!TextUtils.isEmpty(mCover)) {
                    try {
                        // Glide loads into imgHeader asynchronously. An OutOfMemoryError raised
                        // here only leaves the header without an image.
                        com.bumptech.glide.Glide.with(DetailActivityMobile.this).load(mCover).diskCacheStrategy(DiskCacheStrategy.ALL).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(imgHeader);
                    } catch (OutOfMemoryError oe) {
                    }

                }

                if (TextUtils.isEmpty(mThumb) && !response.getAsJsonObject().get("poster_path").isJsonNull())
                    mThumb = "http://image.tmdb.org/t/p/original/" + response.getAsJsonObject().get("poster_path").getAsString();
                if (!TextUtils.isEmpty(mThumb)) {
                    try {
                        com.bumptech.glide.Glide.with(DetailActivityMobile.this).load(mThumb).diskCacheStrategy(DiskCacheStrategy.ALL).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(imgBackground);
                    } catch (OutOfMemoryError oe) {
                    }

                }

                // vote_average stays 0 when the key holds JSON null, and both fragments receive
                // that value.
                if (!response.getAsJsonObject().get("vote_average").isJsonNull())
                    vote_average = response.getAsJsonObject().get("vote_average").getAsDouble();

                // Movies read title, runtime and release_date. Other types read name and
                // first_air_date, then parse their seasons.
                if (mType.equals("movie")) {
                    if (!response.getAsJsonObject().get("runtime").isJsonNull())
                        runTime = response.getAsJsonObject().get("runtime").getAsInt();
                    if (!response.getAsJsonObject().get("title").isJsonNull())
                        mName = response.getAsJsonObject().get("title").getAsString();
                    if (!response.getAsJsonObject().get("release_date").isJsonNull())
                        date = response.getAsJsonObject().get("release_date").getAsString();
                } else {
                    if (!response.getAsJsonObject().get("name").isJsonNull())
                        mName = response.getAsJsonObject().get("name").getAsString();
                    if (!response.getAsJsonObject().get("first_air_date").isJsonNull())
                        date = response.getAsJsonObject().get("first_air_date").getAsString();

                    // The hide-season preference is passed to the parser, which decides which
                    // seasons to keep.
                    boolean isHideSeasons = tinDB.getBoolean(Constants.IS_HIDE_SEASON);
                    seasons = JsonUtils.parseSeason(response, isHideSeasons);

                    if (seasons != null && seasons.size() > 0) {
                        // A season numbered 0 is dropped first, so seasons.get(0) is the first
                        // numbered season. The episode request and gotoPlay both rely on that.
                        // A season 0 that is the only one stays, so the list is never left empty.
                        if (seasons.get(0).getNumber() == 0 && seasons.size() > 1) seasons.remove(0);
                        // Fetches the episodes of seasons.get(0) in the background so that
                        // gotoPlay can pass them on.
                        getDataSeasonsFirst();
                    }
                }

                tvName.setText(mName);

                // The adapter is created only here, because getItem copies the fields set above
                // into each fragment's Bundle. An offscreen limit of 3 keeps all tabs alive, since
                // there are at most three.
                DetailPagerAdapter adapter = new DetailPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(adapter);
                viewPager.setOffscreenPageLimit(3);
                tabs.setupWithViewPager(viewPager);
            }
        }
    };

    /**
     * Sets the categories field, which getItem(0) passes to DescriptionFragment, and returns the
     * same list. Each genre must carry a name and an id. For example, two genre objects produce
     * two Category entries in the same order.
     */
    private ArrayList<Category> checkCategory(JsonElement response) {
        // categories stays null when "genres" is missing, fails the isJsonNull() check, or is empty.
        // DescriptionFragment then receives a null list.
        if (response.getAsJsonObject().has("genres") && !response.getAsJsonObject().get("genres").isJsonNull()) {
            JsonArray categoryArray = response.getAsJsonObject().get("genres").getAsJsonArray();
            if (categoryArray != null && categoryArray.size() > 0) {
                categories = new ArrayList<>();
                for (JsonElement genre : categoryArray) {
                    String name = genre.getAsJsonObject().get("name").getAsString();
                    int id = genre.getAsJsonObject().get("id").getAsInt();
                    Category category = new Category(id, name);
                    categories.add(category);
                }
            }
        }
        return categories;
    }

    private void loadDetails() {
        // A failed details request only hides the star. The pager is then never built and the tabs
        // stay empty.
        requestDetails = TraktMovieApi.getDetails(getApplicationContext(), mType, mMovieId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(success, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        imgStar.setVisibility(View.GONE);
                    }
                });
    }

    private void loadBanner() {
        // The banner is 728x90 when Utils.isDirectTv reports true and 320x50 otherwise. It is
        // added to the container before loading, centred horizontally.
        AdSize size = AdSize.SIZE_320x50;
        if (Utils.isDirectTv(getApplicationContext())) {
            size = AdSize.SIZE_728x90;
        }
        adView = new AdView(this, size);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        adView.setLayoutParams(layoutParams);
        bannerContainer.addView(adView);

        adView.setListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdInfo adInfo) {
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
                // On an Amazon failure the AppLovin banner is appended to the same container. The
                // Amazon view is not removed.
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
        try {
            bannerApplovin = new AppLovinAdView(AppLovinAdSize.BANNER, this);
            bannerApplovin.setAdLoadListener(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd ad) {
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                }
            });

            // The null check only skips adding the view. loadNextAd still runs.
            if (bannerContainer != null) bannerContainer.addView(bannerApplovin);

            bannerApplovin.loadNextAd();
        } catch (NullPointerException e) {
        }
    }

    /**
     * Precondition: seasons is non-empty, which success checks before calling. A failure is
     * ignored and leaves episodesFirst null.
     */
    private void getDataSeasonsFirst() {
        requestSeason = TraktMovieApi.getListEpisode(getApplicationContext(), String.valueOf(mMovieId), String.valueOf(seasons.get(0).getNumber()))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement response) {
                        boolean isHideEpisodes = tinDB.getBoolean(Constants.IS_HIDE_EPISODE);
                        episodesFirst = JsonUtils.parseEpisodes(response, isHideEpisodes);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                });
    }

    /**
     * Both branches open LinkActivity with the same id, name, date, image, type and IMDB id
     * extras. The TV branch adds the season list and first season, and the episode list and first
     * episode, each only when that list is non-empty.
     */
    private void gotoPlay() {
        if (mType.equals("tv")) {
            Intent intent = new Intent(getApplicationContext(), LinkActivity.class);
            intent.putExtra("com.valsanor.net.commons.ab7", false);
            intent.putExtra("com.valsanor.net.commons.aa1", mMovieId);
            intent.putExtra("com.valsanor.net.commons.aa2", mName);

            if (seasons != null && seasons.size() > 0) {
                intent.putExtra("com.valsanor.net.commons.ab2", seasons);
                intent.putExtra("com.valsanor.net.commons.ab8", seasons.get(0));
            }

            if (episodesFirst != null && episodesFirst.size() > 0) {
                intent.putExtra("com.valsanor.net.commons.ab3", episodesFirst);
                intent.putExtra("com.valsanor.net.commons.ab6", episodesFirst.get(0));
            }

            intent.putExtra("com.valsanor.net.commons.aa8", date);
            intent.putExtra("com.valsanor.net.commons.aa4", mThumb);
            intent.putExtra("com.valsanor.net.commons.aa5", mCover);
            intent.putExtra("com.valsanor.net.commons.aa3", mType);
            intent.putExtra("com.valsanor.net.commons.aa7", IMDB_ID);

            startActivity(intent);
        } else {
            Intent intent = new Intent(getApplicationContext(), LinkActivity.class);
            intent.putExtra("com.valsanor.net.commons.ab7", false);
            intent.putExtra("com.valsanor.net.commons.aa1", mMovieId);
            intent.putExtra("com.valsanor.net.commons.aa2", mName);
            intent.putExtra("com.valsanor.net.commons.aa8", date);
            intent.putExtra("com.valsanor.net.commons.aa4", mThumb);
            intent.putExtra("com.valsanor.net.commons.aa5", mCover);
            intent.putExtra("com.valsanor.net.commons.aa3", mType);
            intent.putExtra("com.valsanor.net.commons.aa7", IMDB_ID);

            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Preference order: Amazon, then Unity's "video" placement, then AppLovin, else a plain
        // finish. When an ad shows, its dismiss, finish or hidden callback calls finish. The
        // counter resets to 1 before the check, so the cycle restarts even when no ad is ready.
        int countOpen = tinDB.getInt("count_exit_detail", 0);
        if (countOpen >= 4) {
            tinDB.putInt("count_exit_detail", 1);

            if (amzFinish != null && amzFinish.isReady()) {
                amzFinish.showAd();
            } else if (UnityAds.isReady("video")) {
                UnityAds.show(this);
            } else if (interstitialAdDialog != null && loadedAd != null && interstitialAdDialog.isAdReadyToDisplay()) {
                interstitialAdDialog.showAndRender(loadedAd);
            } else finish();

        } else {
            // Below 4 the counter rises by one on each back press. imgBack calls finish directly
            // and does not count.
            countOpen++;
            tinDB.putInt("count_exit_detail", countOpen);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing stops pending responses from touching views after destruction, and the banner
        // views release their ad resources.
        super.onDestroy();
        if (requestDetails != null) {
            requestDetails.dispose();
        }
        if (bannerApplovin != null) bannerApplovin.destroy();
        if (adView != null) adView.destroy();

        if (requestTrailer != null) requestTrailer.dispose();
        if (requestSeason != null) requestSeason.dispose();
        if (requestAddcollection != null) requestAddcollection.dispose();
        if (requestRemoveCollections != null) requestRemoveCollections.dispose();
        if (requestAddHistory != null) requestAddHistory.dispose();
        if (requestRemoveHistory != null) requestRemoveHistory.dispose();
        if (requestImdb != null) requestImdb.dispose();
    }

    /**
     * Pages are built lazily. A recreated page reads the activity's fields as they stand at that
     * moment, not as they were when the pager was set.
     */
    private class DetailPagerAdapter extends FragmentStatePagerAdapter {

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Movies get two pages (Overview, See Also) and every other type gets three (Overview,
            // Season, See Also).
            return mType.equals("movie") ? 2 : titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                frDescription = DescriptionFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putLong("com.valsanor.net.commons.aa1", mMovieId);
                bundle.putString("com.valsanor.net.commons.aa6", overview);
                bundle.putString("com.valsanor.net.commons.aa2", mName);
                bundle.putString("com.valsanor.net.commons.aa8", date);
                bundle.putDouble("com.valsanor.net.commons.ab1", vote_average);
                bundle.putString("com.valsanor.net.commons.aa3", mType);
                // categories may be null here, as checkCategory explains.
                bundle.putParcelableArrayList("com.valsanor.net.commons.aa9", categories);
                frDescription.setArguments(bundle);
                return frDescription;
            } else if (position == 1) {
                // For movies, position 1 is See Also. For other types it is the Season fragment
                // and See Also moves to position 2.
                if (mType.equals("movie")) {
                    frSeeAlso = SeeAlsoFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putLong("com.valsanor.net.commons.aa1", mMovieId);
                    bundle.putString("com.valsanor.net.commons.aa3", mType);
                    frSeeAlso.setArguments(bundle);
                    return frSeeAlso;
                }
                frSeasons = SeasonFragmentMobile.newInstance();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("com.valsanor.net.commons.ab2", seasons);
                bundle.putLong("com.valsanor.net.commons.aa1", mMovieId);
                bundle.putString("com.valsanor.net.commons.aa2", mName);
                bundle.putString("com.valsanor.net.commons.aa5", mCover);
                bundle.putString("com.valsanor.net.commons.aa4", mThumb);
                bundle.putString("com.valsanor.net.commons.aa8", date);
                bundle.putDouble("com.valsanor.net.commons.ab1", vote_average);
                // IMDB_ID holds whatever loadExternalIds had set when this page was built,
                // possibly "".
                bundle.putString("com.valsanor.net.commons.aa7", IMDB_ID);
                frSeasons.setArguments(bundle);
                return frSeasons;
            } else {
                frSeeAlso = SeeAlsoFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putLong("com.valsanor.net.commons.aa1", mMovieId);
                bundle.putString("com.valsanor.net.commons.aa3", mType);
                frSeeAlso.setArguments(bundle);
                return frSeeAlso;
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // This mirrors the page order in getItem: position 1 gets "See Also" for movies and
            // "Season" otherwise, and other positions index titles directly.
            if (position == 1) {
                if (mType.equals("movie"))
                    return titles[2];
                else {
                    return titles[1];
                }
            }
            return titles[position];
        }
    }

    private void getTrailer() {

        // Each tap starts a new request and replaces requestTrailer. Only the first result's key
        // is used, and a response without results, or a failure, does nothing.
        requestTrailer = TraktMovieApi.getTrailer(getApplicationContext(), mType, mMovieId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement response) throws Exception {

                        if (response.getAsJsonObject().has("results") && response.getAsJsonObject().get("results").getAsJsonArray().size() > 0) {

                            JsonObject trailer = response.getAsJsonObject().get("results").getAsJsonArray().get(0).getAsJsonObject();

                            if (trailer != null) {

                                mYoutubeTrailerId = trailer.get("key").getAsString();

                                Intent intent = new Intent(getApplicationContext(), TrailerActivity.class);
                                intent.putExtra("com.valsanor.net.commons.aa2", mName);
                                intent.putExtra("com.valsanor.net.commons.aa3", mType);
                                intent.putExtra(TrailerActivity.YOUTUBE_ID, mYoutubeTrailerId);
                                startActivity(intent);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });
    }

    //AMZ
    private void loadFullAMZ() {
        // Preloaded so onBackPressed can check isReady. Dismissing the ad finishes the activity.
        amzFinish = new AmazonInterstitialAd(this);

        amzFinish.setListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdInfo adInfo) {
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
            }

            @Override
            public void onAdExpanded(Ad ad) {
            }

            @Override
            public void onAdCollapsed(Ad ad) {
            }

            @Override
            public void onAdDismissed(Ad ad) {
                finish();
            }
        });

        amzFinish.loadAd();
    }

    //UNITY
    private void loadFullUnity() {
        // The listener calls finish for any finish state. It is registered once per loadData when
        // the counter is at 4, before initialize.
        UnityAds.addListener(new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String zoneId) {
            }

            @Override
            public void onUnityAdsStart(String zoneId) {
            }

            @Override
            public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
                finish();
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            }
        });
        UnityAds.initialize(this, Constants.UNTKEY, false);
    }

    //APPLOVIN
    private void loadFullApplovin() {
        // The dialog only displays an ad. The ad itself is loaded separately below, and hiding it
        // finishes the activity.
        interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
        interstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {

            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                finish();
            }

        });

        // loadedAd stays null until an ad is received. Until then the AppLovin branch in
        // onBackPressed is skipped.
        AppLovinSdk.getInstance(this).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {

            @Override
            public void adReceived(AppLovinAd ad) {
                loadedAd = ad;
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
            }
        });
    }

    /**
     * Filled only by loadExternalIds. It stays "" when the key is absent or fails the isJsonNull() check.
     */
    private String IMDB_ID = "";

    private void loadExternalIds() {
        // Runs once from loadData. An error or a missing key leaves IMDB_ID at "".
        requestImdb = TraktMovieApi.getExternalIds(getApplicationContext(), mType, mMovieId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement response) throws Exception {

                        JsonObject jsonObject = response.getAsJsonObject();
                        if (jsonObject != null) {
                            if (jsonObject.has("imdb_id") && !jsonObject.get("imdb_id").isJsonNull())
                                IMDB_ID = jsonObject.get("imdb_id").getAsString();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });
    }

    // add collection trakt tv

    private void addCollectionData() {

        // Without a stored token the favorite stays local only. The body is an array holding one
        // object whose "ids" carries the tmdb id, sent as "shows" for TV and "movies" otherwise.
        String tokenTrakt = tinDB.getString(Constants.TOKEN_TRAKT);
        if (TextUtils.isEmpty(tokenTrakt)) {
            return;
        }

        JsonObject objectItem = new JsonObject();
        JsonObject objectIds = new JsonObject();
        objectIds.addProperty("tmdb", mMovieId);
        objectItem.add("ids", objectIds);

        JsonArray body = new JsonArray();
        body.add(objectItem);

        String type = mType.equals("tv") ? "shows" : "movies";
        requestAddcollection = TraktMovieApi.addCollectionTrakt(body, type, tokenTrakt)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement response) throws Exception {
                        // Success shows a toast, and failures are silent.
                        Toast.makeText(getApplicationContext(), "Add collection success!", Toast.LENGTH_SHORT).show();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });
    }

    // remove data collection trakt tv

    private void removeCollection() {

        // Same body and type choice as addCollectionData, sent to the remove endpoint.
        String tokenTrakt = tinDB.getString(Constants.TOKEN_TRAKT);
        if (TextUtils.isEmpty(tokenTrakt)) return;

        JsonObject objectItem = new JsonObject();
        JsonObject objectIds = new JsonObject();
        objectIds.addProperty("tmdb", mMovieId);
        objectItem.add("ids", objectIds);

        JsonArray body = new JsonArray();
        body.add(objectItem);

        String type = mType.equals("tv") ? "shows" : "movies";

        requestRemoveCollections = TraktMovieApi.removeCollectionTrakt(body, type, tokenTrakt)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement response) throws Exception {
                        Toast.makeText(getApplicationContext(), "Remove collection success", Toast.LENGTH_SHORT).show();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });
    }

    //Add history movies to server
    private void addHistoryMovies() {
        // The type is fixed to "movies", since the watched box that drives history is shown only
        // for movies. Without a token nothing is sent.
        String tokenTrakt = tinDB.getString(Constants.TOKEN_TRAKT);

        if (TextUtils.isEmpty(tokenTrakt)) return;

        JsonObject objectItem = new JsonObject();
        JsonObject objectIds = new JsonObject();
        objectIds.addProperty("tmdb", mMovieId);
        objectItem.add("ids", objectIds);

        JsonArray body = new JsonArray();
        body.add(objectItem);

        String type = "movies";

        requestAddHistory = TraktMovieApi.addHistory(body, type, tokenTrakt)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement response) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });
    }

    //Remove history movies from server
    private void removeHistoryMovies() {


        // Mirrors addHistoryMovies with the same body and type. It is called when the watched box
        // is unchecked, and both results are ignored.
        String tokenTrakt = tinDB.getString(Constants.TOKEN_TRAKT);
        if (TextUtils.isEmpty(tokenTrakt)) return;

        JsonObject objectItem = new JsonObject();
        JsonObject objectIds = new JsonObject();
        objectIds.addProperty("tmdb", mMovieId);
        objectItem.add("ids", objectIds);

        JsonArray body = new JsonArray();
        body.add(objectItem);

        String type = "movies";

        requestRemoveHistory = TraktMovieApi.removeHistory(body, type, tokenTrakt)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement response) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });
    }
}
