/*
 * Shows the detail screen for one movie or TV show, whose id and type come from the launching
 * intent. loadData reads them, reflects the local favourite and watched state, and starts the
 * external-id and details requests. The `success` consumer fills the shared fields (overview,
 * images, name, date, genres, seasons) and only then builds DetailPagerAdapter, which copies those
 * fields into fragment arguments. The favourite and watched toggles write the local database
 * first, then repeat the change remotely when a token is stored. A back-press counter in TinDB
 * decides when an exit interstitial is shown, and that ad's close listener finishes the activity.
 */
package com.valsanor.net;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amazon.device.ads.AdInfo;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdView;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AmazonInterstitialAd;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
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
import com.valsanor.net.detail_land.DescriptionFragmentLand;
import com.valsanor.net.detail_land.SeasonFragment;
import com.valsanor.net.detail_land.SeeAlsoLandFragment;
import com.valsanor.net.model.Category;
import com.valsanor.net.model.Episode;
import com.valsanor.net.model.Favorites;
import com.valsanor.net.model.Season;
import com.valsanor.net.network.TraktMovieApi;
import com.valsanor.net.widget.ViewPagerNoSwipe;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class DetailActivityLand extends BaseActivity {
    /**
     * Indexed by getPageTitle. Movies have no season page, so their page 1 is labelled with
     * titles[2] instead of titles[1].
     */
    public String[] titles = {"Overview", "Season", "See Also"};
    private long mMovieId;
    /**
     * Only a default: loadData overwrites it with the intent extra before anything reads it.
     */
    private String mType = "movie";
    private String mCover, mThumb;
    private String mName = "";
    private String date = "";
    private TabLayout tabs;
    private ViewPagerNoSwipe viewPager;
    private ImageView imgBackground, imgBack, imgStar, imgPlay, imgSwap;
    private TextView tvName;
    /**
     * Handles for the asynchronous requests, kept so onDestroy can dispose any that are still
     * running.
     */
    private Disposable requestImdb, requestDetails, requestSeason, requestAddcollection, requestRemoveCollections, requestAddHistory, requestRemoveHistory;
    /**
     * Stays null until a details response has a non-empty genres array. It is passed as-is,
     * possibly null, to the description fragment.
     */
    private ArrayList<Category> categories = null;
    private int runTime = 0;
    private double vote_average = 0;
    private String overview = "";

    /**
     * Episodes of seasons.get(0), filled asynchronously by getDataSeasonsFirst. If gotoPlay runs
     * before they arrive, the episode extras are left out of its intent.
     */
    private ArrayList<Episode> episodesFirst;
    private ArrayList<Season> seasons;
    private Fragment frDescription, frSeeAlso, frSeasons;
    private Fragment activeFragment;
    private String IMDB_ID = "";

    private FloatingActionButton fbPlay;
    private CheckBox cbWatched;
    private TinDB tinDB;
    private ImageView imgHeader;
    private LinearLayout bannerContainer;
    private AdView adView;

    private DatabaseHelper db;

    private AppLovinAdView bannerApplovin;
    private AmazonInterstitialAd amzFinish;
    private AppLovinAd loadedAd;
    private AppLovinInterstitialAdDialog interstitialAdDialog;

    /**
     * Runs on the main thread after loadDetails succeeds. overview, mCover and mThumb are only
     * filled when still empty, so values set earlier win. The pager is built only at the end of a
     * non-null response, so a failed request leaves the screen without pages.
     */
    private Consumer<JsonElement> success = new Consumer<JsonElement>() {
        @Override
        public void accept(JsonElement response) throws Exception {
            // The star is shown on any successful response, including a null one; the error
            // consumer in loadDetails hides it instead.
            imgStar.setVisibility(View.VISIBLE);
            if (response != null) {
                checkCategory(response);
                if (TextUtils.isEmpty(overview)) {
                    overview = response.getAsJsonObject().get("overview").getAsString();
                }
                if (TextUtils.isEmpty(mCover) && !response.getAsJsonObject().get("backdrop_path").isJsonNull()) {
                    // The backdrop path is appended to the w780 image base and the poster path
                    // (below) to the w342 base, each only when the JSON value is not null.
                    mCover = "http://image.tmdb.org/t/p/w780/" + response.getAsJsonObject().get("backdrop_path").getAsString();
                }

                if (TextUtils.isEmpty(mThumb) && !response.getAsJsonObject().get("poster_path").isJsonNull()) {
                    mThumb = "http://image.tmdb.org/t/p/w342/" + response.getAsJsonObject().get("poster_path").getAsString();
                }

                if (!TextUtils.isEmpty(mCover)) {
                    // An OutOfMemoryError from the image load is caught and ignored, so the
                    // background simply stays unset instead of crashing the screen.
                    try {
                        Glide.with(DetailActivityLand.this).load(mCover).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgBackground);
                    } catch (OutOfMemoryError e) {
                    }
                }
                if (!response.getAsJsonObject().get("vote_average").isJsonNull()) {
                    vote_average = response.getAsJsonObject().get("vote_average").getAsDouble();
                }

                // Any type other than "movie" takes the TV branch, which reads name and
                // first_air_date and parses the seasons.
                if (mType.equals("movie")) {
                    if (!response.getAsJsonObject().get("runtime").isJsonNull()) {
                        runTime = response.getAsJsonObject().get("runtime").getAsInt();
                    }
                    if (!response.getAsJsonObject().get("title").isJsonNull()) {
                        mName = response.getAsJsonObject().get("title").getAsString();
                    }

                    if (!response.getAsJsonObject().get("release_date").isJsonNull()) {
                        date = response.getAsJsonObject().get("release_date").getAsString();
                    }
                } else {
                    if (!response.getAsJsonObject().get("name").isJsonNull()) {
                        mName = response.getAsJsonObject().get("name").getAsString();
                    }

                    if (!response.getAsJsonObject().get("first_air_date").isJsonNull()) {
                        date = response.getAsJsonObject().get("first_air_date").getAsString();
                    }
                    // The hide-season preference is passed to the parser, which decides which
                    // seasons go into the list.
                    boolean isHideSeason = tinDB.getBoolean(Constants.IS_HIDE_SEASON);
                    seasons = JsonUtils.parseSeason(response, isHideSeason);
                    if (seasons != null && seasons.size() > 0) {
                        // A season numbered 0 is dropped only when it is first in the list. This
                        // puts a numbered season at index 0, which getDataSeasonsFirst and
                        // gotoPlay treat as the default season.
                        // A season 0 that is the only one stays, so the list is never left empty.
                        if (seasons.get(0).getNumber() == 0 && seasons.size() > 1) {
                            seasons.remove(0);
                        }
                        // Reached only when at least one season exists, which getDataSeasonsFirst
                        // needs because it reads seasons.get(0).
                        getDataSeasonsFirst();
                    }
                }
                tvName.setText(mName);

                // A fresh adapter is built on every success, so fragment arguments reflect the
                // fields at this moment; IMDB_ID may still be empty if that request has not
                // returned yet.
                DetailPagerAdapter adapter = new DetailPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(adapter);
                // A limit of 3 keeps every page (at most three) alive, so the fragment fields used
                // by dispatchKeyEvent and imgSwap stay attached.
                viewPager.setOffscreenPageLimit(3);
                tabs.setupWithViewPager(viewPager);
            }
        }
    };

    /**
     * Moves focus from a focused tab into the current page when DPAD down is pressed. Pages are:
     * movie 0 description, 1 see-also; tv 0 description, 1 seasons, 2 see-also. Page 0 consumes
     * the key even if its fragment is not added; on other pages, if the fragment is missing,
     * normal dispatch continues.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFocusTabLayout()) {
            if (viewPager.getCurrentItem() == 0) {
                if (frDescription != null && frDescription.isAdded()) {
                    ((DescriptionFragmentLand) frDescription).requestFocusTrailer();
                }
                return true;
            } else if (viewPager.getCurrentItem() == 1) {
                if (mType.equals("movie")) {
                    if (frSeeAlso != null && frSeeAlso.isAdded()) {
                        ((SeeAlsoLandFragment) frSeeAlso).requestFocusgridView();
                        return true;
                    }

                } else {
                    if (frSeasons != null && frSeasons.isAdded()) {
                        ((SeasonFragment) frSeasons).requestFocusgridView();
                        return true;
                    }
                }

            } else if (viewPager.getCurrentItem() == 2) {
                if (mType.equals("tv")) {
                    if (frSeeAlso != null && frSeeAlso.isAdded()) {
                        ((SeeAlsoLandFragment) frSeeAlso).requestFocusgridView();
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);

    }

    @Override
    public void initView() {
        // Binds the views that loadData and the response consumers use, so it has to run before
        // them.
        viewPager = (ViewPagerNoSwipe) findViewById(R.id.viewPager);
        tabs = (TabLayout) findViewById(R.id.tabs);
        imgBackground = (ImageView) findViewById(R.id.imgBackground);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        tvName = (TextView) findViewById(R.id.tvName);
        imgSwap = (ImageView) findViewById(R.id.imgSwap);
        imgPlay = (ImageView) findViewById(R.id.imgPlay);
        imgStar = (ImageView) findViewById(R.id.imgStar);
        cbWatched = (CheckBox) findViewById(R.id.cbWatched);
        fbPlay = (FloatingActionButton) findViewById(R.id.fbPlay);
        bannerContainer = (LinearLayout) findViewById(R.id.bannerContainer);
        AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");
    }

    /**
     * Order matters: mMovieId and mType must be read before the database checks and the requests
     * that use them. Without an intent the id stays 0 and the type keeps its "movie" default.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void loadData() {
        if (getIntent() != null) {
            mMovieId = getIntent().getLongExtra("com.valsanor.net.commons.aa1", 0);
            mType = getIntent().getStringExtra("com.valsanor.net.commons.aa3");
        }
        tinDB = new TinDB(getApplicationContext());
        db = new DatabaseHelper(getApplicationContext());
        // Started before loadDetails. IMDB_ID is filled asynchronously and read later by the
        // adapter and gotoPlay, which pass an empty string if it has not arrived.
        loadExternalIds();
        if (db.isFavorite(mMovieId, mType)) {
            imgStar.setActivated(true);
        } else {
            imgStar.setActivated(false);
        }

        // The watched checkbox exists only for movies and starts from the local history table.
        if (mType.equals("movie")) {
            cbWatched.setVisibility(View.VISIBLE);
            if (db.isHistoryMovie(mMovieId)) {
                cbWatched.setChecked(true);
            } else {
                cbWatched.setChecked(false);
            }
        } else {
            cbWatched.setVisibility(View.GONE);
        }

        // The play controls are made visible only for movies; for any other type they keep the
        // visibility set by the layout.
        if (!TextUtils.isEmpty(mType) && mType.equals("movie")) {
            imgPlay.setVisibility(View.VISIBLE);
            fbPlay.setVisibility(View.VISIBLE);
        }
        // Both play controls mark the movie watched locally, on the checkbox and remotely, but
        // only when it is not already checked; then they open the link screen.
        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbWatched.isChecked()) {
                    db.addHistoryMovie(mMovieId, mName);
                    cbWatched.setChecked(true);
                    addHistoryMovies();
                }
                gotoPlay();
            }
        });
        fbPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbWatched.isChecked()) {
                    db.addHistoryMovie(mMovieId, mName);
                    cbWatched.setChecked(true);
                    addHistoryMovies();
                }
                gotoPlay();
            }
        });

        // By the time this listener runs the checkbox has already toggled, so unchecked means the
        // user just cleared it and the history entry is removed.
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

        // Forwards to the season fragment, which only exists for TV shows; the button is shown
        // only on the TV season page.
        imgSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (frSeasons != null) {
                    ((SeasonFragment) frSeasons).swapSeasons();
                }
            }
        });

        // The star's activated state mirrors the local favourite row; each click flips both and
        // then mirrors the change to the remote collection.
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
                    // The year is the text before the first dash, e.g. "2019-05-31" gives 2019. A
                    // date with no dash leaves the year unset.
                    if (!TextUtils.isEmpty(date) && date.contains("-")) {
                        favorites.setYear(Integer.parseInt(date.split("-")[0]));
                    }
                    favorites.setmType(mType);
                    db.addFavorite(favorites);
                    imgStar.setActivated(true);
                    addCollectionData();
                }
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Keeps the action buttons in step with the page. Page 1 shows swap for TV; for movies
        // page 1 is see-also, so swap and the play button are hidden. Other pages restore the play
        // button for movies.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    if (mType.equals("tv")) {
                        imgSwap.setVisibility(View.VISIBLE);
                    } else {
                        imgSwap.setVisibility(View.GONE);
                        fbPlay.setVisibility(View.GONE);
                    }
                } else {
                    if (mType.equals("movie")) {
                        fbPlay.setVisibility(View.VISIBLE);
                    }
                    imgSwap.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        loadDetails();
        fbPlay.requestFocus();
        loadBanner();
        // Interstitials are preloaded only when the counter has already reached 4, the same
        // condition under which onBackPressed tries to show them.
        if (tinDB.getInt("count_exit_detail", 0) >= 4) {
            loadFullAMZ();
            loadFullApplovin();
            loadFullUnity();
        }
    }

    /**
     * Uses the larger 728x90 size when Utils.isDirectTv is true, otherwise 320x50. A failed load
     * adds an AppLovin banner to the same container as a fallback.
     */
    private void loadBanner() {
        AdSize adSize = AdSize.SIZE_320x50;
        if (Utils.isDirectTv(getApplicationContext())) {
            adSize = AdSize.SIZE_728x90;
        }

        adView = new AdView(this, adSize);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        adView.setLayoutParams(params);
        bannerContainer.addView(adView);
        adView.setListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdInfo adInfo) {
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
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

    /**
     * Adds the view only when the container exists. A NullPointerException anywhere in setup is
     * swallowed, leaving the screen without a banner.
     */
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
            if (bannerContainer != null) {
                bannerContainer.addView(bannerApplovin);
            }
            bannerApplovin.loadNextAd();
        } catch (NullPointerException e) {
        }
    }

    /**
     * Precondition: seasons is non-empty. Requests the episodes of seasons.get(0) by its season
     * number; errors are ignored, so episodesFirst stays null.
     */
    private void getDataSeasonsFirst() {
        requestSeason = TraktMovieApi.getListEpisode(getApplicationContext(), String.valueOf(mMovieId), String.valueOf(seasons.get(0).getNumber()))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement response) {
                        boolean isHideEpisode = tinDB.getBoolean(Constants.IS_HIDE_EPISODE);
                        episodesFirst = JsonUtils.parseEpisodes(response, isHideEpisode);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                    }

                });
    }

    /**
     * Replaces categories only when genres is present, non-null and non-empty; otherwise the
     * previous value, initially null, is kept. Each genre object must carry both name and id.
     */
    private void checkCategory(JsonElement response) {
        if (response.getAsJsonObject().has("genres") && !response.getAsJsonObject().get("genres").isJsonNull()) {
            JsonArray array = response.getAsJsonObject().get("genres").getAsJsonArray();
            if (array != null && array.size() > 0) {
                categories = new ArrayList<>();
                for (JsonElement genre : array) {
                    String name = genre.getAsJsonObject().get("name").getAsString();
                    int id = genre.getAsJsonObject().get("id").getAsInt();
                    Category category = new Category(id, name);
                    categories.add(category);
                }
            }
        }
    }

    private void loadDetails() {
        // On failure the favourite star is hidden, so a title without details cannot be added to
        // favourites.
        requestDetails = TraktMovieApi.getDetails(getApplicationContext(), mType, mMovieId).observeOn(AndroidSchedulers.mainThread()).subscribe(success, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                imgStar.setVisibility(View.GONE);
            }
        });
    }

    private void loadExternalIds() {
        // Stores imdb_id when present and non-null; errors leave IMDB_ID empty.
        requestImdb = TraktMovieApi.getExternalIds(getApplicationContext(), mType, mMovieId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
            @Override
            public void accept(JsonElement response) throws Exception {
                JsonObject object = response.getAsJsonObject();
                if (object != null && object.has("imdb_id") && !object.get("imdb_id").isJsonNull()) {
                    IMDB_ID = object.get("imdb_id").getAsString();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
            }
        });
    }


    /**
     * Has 2 pages for movies and 3 otherwise. getItem stores each new fragment in an activity
     * field so key handling and the swap button can reach it, and builds its arguments from the
     * activity fields as they are at that moment.
     */
    private class DetailPagerAdapter extends FragmentPagerAdapter {
        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            if (mType.equals("movie")) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                frDescription = DescriptionFragmentLand.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("com.valsanor.net.commons.aa6", overview);
                bundle.putString("com.valsanor.net.commons.aa2", mName);
                bundle.putLong("com.valsanor.net.commons.aa1", mMovieId);
                bundle.putString("com.valsanor.net.commons.aa8", date);
                bundle.putString("com.valsanor.net.commons.aa3", mType);
                bundle.putString("com.valsanor.net.commons.aa4", mThumb);
                bundle.putDouble("com.valsanor.net.commons.ab1", vote_average);
                bundle.putLong("com.valsanor.net.commons.aa1", mMovieId);
                bundle.putParcelableArrayList("com.valsanor.net.commons.aa9", categories);
                frDescription.setArguments(bundle);
                return frDescription;
            } else if (position == 1) {
                if (mType.equals("movie")) {
                    frSeeAlso = SeeAlsoLandFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putLong("com.valsanor.net.commons.aa1", mMovieId);
                    bundle.putString("com.valsanor.net.commons.aa3", mType);
                    frSeeAlso.setArguments(bundle);
                    return frSeeAlso;
                } else {
                    frSeasons = SeasonFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putLong("com.valsanor.net.commons.aa1", mMovieId);
                    // seasons may be null here if the details response had no seasons or this type
                    // skipped season parsing.
                    bundle.putParcelableArrayList("com.valsanor.net.commons.ab2", seasons);
                    bundle.putString("com.valsanor.net.commons.aa2", mName);
                    bundle.putString("com.valsanor.net.commons.aa5", mCover);
                    bundle.putString("com.valsanor.net.commons.aa4", mThumb);
                    bundle.putString("com.valsanor.net.commons.aa8", date);
                    bundle.putDouble("com.valsanor.net.commons.ab1", vote_average);
                    bundle.putString("com.valsanor.net.commons.aa7", IMDB_ID);
                    frSeasons.setArguments(bundle);
                    return frSeasons;
                }
            } else {
                frSeeAlso = SeeAlsoLandFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putLong("com.valsanor.net.commons.aa1", mMovieId);
                bundle.putString("com.valsanor.net.commons.aa3", mType);
                frSeeAlso.setArguments(bundle);
                return frSeeAlso;
            }
        }

        /**
         * For example, a movie at position 1 gets titles[2] ("See Also") and a show gets titles[1]
         * ("Season"); positions 0 and 2 index titles directly.
         */
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 1) {
                if (mType.equals("movie")) {
                    return titles[2];
                } else {
                    return titles[1];
                }
            }
            return titles[position];
        }
    }

    /**
     * The tab views are children of the TabLayout's first child. Returns true as soon as any of
     * the getTabCount tabs has focus.
     */
    private boolean isFocusTabLayout() {
        boolean isFocus = false;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (((ViewGroup) tabs.getChildAt(0)).getChildAt(i).isFocused()) {
                isFocus = true;
                break;
            }
        }
        return isFocus;
    }

    /**
     * Does nothing without a stored token. The body is a one-element array {"ids":{"tmdb":id}},
     * sent under "shows" for TV and "movies" otherwise. Success shows a toast and errors are
     * ignored, so the local favourite is kept even if the remote call fails.
     */
    private void addCollectionData() {
        String accessToken = tinDB.getString(Constants.TOKEN_TRAKT);
        if (!TextUtils.isEmpty(accessToken)) {
            JsonObject jsonObject = new JsonObject();
            JsonObject idObject = new JsonObject();
            idObject.addProperty("tmdb", mMovieId);
            jsonObject.add("ids", idObject);
            JsonArray body = new JsonArray();
            body.add(jsonObject);
            requestAddcollection = TraktMovieApi.addCollectionTrakt(body, mType.equals("tv") ? "shows" : "movies", accessToken).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                @Override
                public void accept(@NonNull JsonElement response) throws Exception {
                    Toast.makeText(getApplicationContext(), "Add collection success!", Toast.LENGTH_SHORT).show();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {
                }
            });
        }
    }

    /**
     * Mirrors addCollectionData with the same body and category choice; the local row is already
     * deleted before this runs.
     */
    private void removeCollection() {
        String accessToken = tinDB.getString(Constants.TOKEN_TRAKT);
        if (!TextUtils.isEmpty(accessToken)) {
            JsonObject jsonObject = new JsonObject();
            JsonObject idObject = new JsonObject();
            idObject.addProperty("tmdb", mMovieId);
            jsonObject.add("ids", idObject);
            JsonArray body = new JsonArray();
            body.add(jsonObject);

            requestRemoveCollections = TraktMovieApi.removeCollectionTrakt(body, mType.equals("tv") ? "shows" : "movies", accessToken).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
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
    }

    /**
     * Sends the same one-item id body to the remote history under "movies"; it is skipped when no
     * token is stored, and the result and errors are ignored.
     */
    private void addHistoryMovies() {
        String accessToken = tinDB.getString(Constants.TOKEN_TRAKT);
        if (!TextUtils.isEmpty(accessToken)) {
            JsonObject jsonObject = new JsonObject();
            JsonObject idObject = new JsonObject();
            idObject.addProperty("tmdb", mMovieId);
            jsonObject.add("ids", idObject);
            JsonArray body = new JsonArray();
            body.add(jsonObject);
            requestAddHistory = TraktMovieApi.addHistory(body, "movies", accessToken).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                @Override
                public void accept(@NonNull JsonElement response) {

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {
                }

            });
        }
    }

    /**
     * Counterpart of addHistoryMovies, called after the local history row is deleted; failures are
     * ignored.
     */
    private void removeHistoryMovies() {
        String accessToken = tinDB.getString(Constants.TOKEN_TRAKT);
        if (!TextUtils.isEmpty(accessToken)) {
            JsonObject jsonObject = new JsonObject();
            JsonObject idObject = new JsonObject();
            idObject.addProperty("tmdb", mMovieId);
            jsonObject.add("ids", idObject);
            JsonArray body = new JsonArray();
            body.add(jsonObject);
            requestRemoveHistory = TraktMovieApi.removeHistory(body, "movies", accessToken).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                @Override
                public void accept(@NonNull JsonElement response) {

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) {
                }

            });
        }
    }

    /**
     * Both branches open LinkActivity with id, name, date, images, type and IMDB id. The TV branch
     * also passes the season list and the first season, plus the first season's episodes and the
     * first episode when they have loaded.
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

    /**
     * The dismiss listener finishes the activity, so a back press that shows this ad closes the
     * screen only after the ad is closed.
     */
    private void loadFullAMZ() {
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

    private void loadFullApplovin() {
        // The dialog only displays; the ad itself is loaded separately below and kept in loadedAd,
        // which onBackPressed needs before it can show the dialog.
        interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
        interstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                finish();
            }
        });
        AppLovinSdk.getInstance(this).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                // Stored so onBackPressed can render this exact ad; it stays null if loading
                // fails.
                loadedAd = ad;
            }

            @Override
            public void failedToReceiveAd(int errorCode) {

            }
        });
    }

    /**
     * Registers a static listener that finishes the activity when any ad finishes, whatever the
     * finish state, then initializes the SDK so a "video" placement can become ready.
     */
    private void loadFullUnity() {
        com.unity3d.ads.UnityAds.addListener(new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {

            }

            @Override
            public void onUnityAdsStart(String s) {

            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                finish();
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            }
        });
        UnityAds.initialize(this, Constants.UNTKEY, false);
    }

    /**
     * Counts exits in TinDB. Trace: 0→1, 1→2, 2→3, 3→4, each exiting plainly. At 4 the next detail
     * screen preloads ads, and its back press resets the counter to 1 and shows an ad. So after
     * the first round, every fourth exit shows an ad.
     */
    @Override
    public void onBackPressed() {
        int count = tinDB.getInt("count_exit_detail", 0);
        if (count >= 4) {
            tinDB.putInt("count_exit_detail", 1);
            // Ads are tried in a fixed order: Amazon, then the Unity "video" placement, then
            // AppLovin. The shown ad's listener calls finish; if none is ready the screen finishes
            // at once.
            if (amzFinish != null && amzFinish.isReady()) {
                amzFinish.showAd();
            } else if (UnityAds.isReady("video")) {
                UnityAds.show(this);
            } else {
                if (interstitialAdDialog != null && loadedAd != null && interstitialAdDialog.isAdReadyToDisplay()) {
                    interstitialAdDialog.showAndRender(loadedAd);
                } else {
                    finish();
                }
            }
        } else {
            tinDB.putInt("count_exit_detail", ++count);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestAddcollection != null) {
            requestAddcollection.dispose();
        }
        if (requestRemoveCollections != null) {
            requestRemoveCollections.dispose();
        }
        if (bannerApplovin != null) {
            bannerApplovin.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        if (requestImdb != null) {
            requestImdb.dispose();
        }
        if (requestAddHistory != null) {
            requestAddHistory.dispose();
        }
        if (requestRemoveHistory != null) {
            requestRemoveHistory.dispose();
        }
        if (requestDetails != null) {
            requestDetails.dispose();
        }
        if (requestSeason != null) {
            requestSeason.dispose();
        }
    }

    @Override
    public int getLayoutId() {
        // Shares the TV detail layout, which must contain every view id bound in initView.
        return R.layout.activity_detail_tv;
    }
}
