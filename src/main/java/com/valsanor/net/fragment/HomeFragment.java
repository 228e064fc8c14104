/*
 * Shows a paged grid of movies or TV shows for one selected category, and appends each loaded page
 * to a list that the grid adapter reads directly. getData picks the request: the collection
 * request when mCategory.isConfig() is true, otherwise a request chosen by mCategoryId (discover,
 * trending, a named list type, or category detail). Scrolling near the end raises mPage and calls
 * getData again. Swipe refresh and switching type call refreshData first, which cancels pending
 * requests, resets to page 1 and clears the list. initView must run before loadData, because
 * loadData uses the views and the stored type set there.
 */
package com.valsanor.net.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdInfo;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdView;
import com.amazon.device.ads.AdListener;
import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.valsanor.net.R;
import com.valsanor.net.adapter.MovieGridAdapter;
import com.valsanor.net.base.BaseFragment;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.JsonUtils;
import com.valsanor.net.commons.TinDB;
import com.valsanor.net.commons.Utils;
import com.valsanor.net.database.DatabaseHelper;
import com.valsanor.net.model.Category;
import com.valsanor.net.model.Movie;
import com.valsanor.net.network.RetryWhen;
import com.valsanor.net.network.TraktMovieApi;
import com.valsanor.net.widget.EndLessScrollListener;
import com.bumptech.glide.Glide;

import com.google.gson.JsonElement;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment {

    private GridView gridView;
    private SwipeRefreshLayout ref;
    private MovieGridAdapter movieGridAdapter;
    /**
     * Page number sent with every request. It starts at 1, rises by one on each load-more and is
     * reset to 1 only by refreshData.
     */
    private int mPage = 1;
    /**
     * Either "tv" or "movie". initView overwrites this default from the stored tab, and it is
     * passed both as the request type and as the parse type.
     */
    private String mType = "tv";
    /**
     * Year filter, sent only by getDiscover and getDetailCategory. setmYear changes it without
     * reloading.
     */
    private String mYear = "all";
    /**
     * Same list instance the adapter was built on, so every append or clear must be followed by
     * notifyDataSetChanged for the grid to match.
     */
    private ArrayList<Movie> mMovies;
    private Category mCategory;
    /**
     * loadData and onClickLeftMenu overwrite this default with the stored id for the current type,
     * falling back to CATE_DISCOVER.
     */
    private int mCategoryId = Constants.CATE_DISCOVER;
    /**
     * Each request kind keeps one handle so onDestroyView can dispose it. A newer request of the
     * same kind overwrites the handle of the earlier one. refreshData disposes them too.
     */
    private Disposable requestTrending;
    private Disposable requestCollectionTMDB;
    private Disposable requestDiscover;
    private Disposable requestDetailCategory;
    private Disposable requestListType;
    /**
     * Footer that onLoadMore shows and every response handler hides again.
     */
    private View vLoadmore;
    private ProgressBar prLoading;
    private TinDB tinDB;
    private DatabaseHelper db;
    private LinearLayout bannerContainer;
    private AdView adView;
    private AppLovinAdView bannerApplovin;

    /**
     * Requests the collection page for the current category id and mPage. The error consumer runs
     * only once the RetryWhen handler stops resubscribing. Success goes to successCollection, and
     * a final failure hides the indicators without a message.
     */
    private void getCollectionTMDB() {
        requestCollectionTMDB = TraktMovieApi
                .getCollectionThemovieDb(getmCategoryId(), getFragmentContext(),
                        mPage)
                .retryWhen(new RetryWhen(5, 5000))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(successCollection, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable)
                            throws Exception {
                        ref.setRefreshing(false);
                        vLoadmore.setVisibility(View.GONE);
                        prLoading.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Requests a category page by id (sent as a string), page, type and year. Success appends the
     * parsed movies. A final failure keeps the list and shows a toast.
     */
    private void getDetailCategory() {
        requestDetailCategory = TraktMovieApi
                .getDetailCategory(getFragmentContext(), String.valueOf(mCategoryId),
                        mPage, mType, mYear)
                .retryWhen(new RetryWhen(5, 5000))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                            @Override
                            public void accept(JsonElement jsonObject) throws Exception {
                                ArrayList<Movie> movies = JsonUtils.parseListMovieHome(jsonObject, mType, db);
                                // A null parse result appends nothing, but the indicators below
                                // are still hidden.
                                if (movies != null) {
                                    mMovies.addAll(movies);
                                    movieGridAdapter.notifyDataSetChanged();
                                }
                                if (ref != null) ref.setRefreshing(false);
                                if (vLoadmore != null) vLoadmore.setVisibility(View.GONE);
                                prLoading.setVisibility(View.GONE);
                            }
                        }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (vLoadmore != null) vLoadmore.setVisibility(View.GONE);
                                if (ref != null) ref.setRefreshing(false);
                                if (prLoading != null) prLoading.setVisibility(View.GONE);
                                Toast.makeText(getFragmentContext(), "Failed to load data, please try again later!", Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    /**
     * Discover listing filtered by mYear and mType. Unlike most loaders here, it has no RetryWhen,
     * and its failure path hides the refresh spinner, the load-more footer and the progress bar.
     */
    private void getDiscover() {
        requestDiscover = TraktMovieApi
                .getDisCover(getFragmentContext(), mPage, mYear, mType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement jsonObject)
                                throws Exception {
                            ArrayList<Movie> movies = JsonUtils
                                    .parseListMovieHome(jsonObject, mType, db);
                            if (movies != null) {
                                mMovies.addAll(movies);
                                movieGridAdapter.notifyDataSetChanged();
                            }

                            // Indicators are hidden even when the page held no movies, so an empty
                            // last page still stops the footer and spinners.
                            ref.setRefreshing(false);
                            vLoadmore.setVisibility(View.GONE);
                            prLoading.setVisibility(View.GONE);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable)
                                throws Exception {
                            ref.setRefreshing(false);
                            vLoadmore.setVisibility(View.GONE);
                            prLoading.setVisibility(View.GONE);
                        }
                    });
    }

    /**
     * The list name is sent unchanged. Success goes to successListType, and a final failure also
     * shows a toast.
     */
    private void getListType(String list) {
        requestListType = TraktMovieApi
                .getListType(getFragmentContext(), mPage, mType, list)
                .retryWhen(new RetryWhen(5, 5000))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(successListType, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable)
                            throws Exception {
                        ref.setRefreshing(false);
                        vLoadmore.setVisibility(View.GONE);
                        prLoading.setVisibility(View.GONE);
                        Toast.makeText(getFragmentContext(), "Failed to load data, please try again later!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Trending listing for mType. It takes no year filter, has no RetryWhen, and its failure hides
     * the refresh spinner, the load-more footer and the progress bar.
     */
    private void getTrending() {
        requestTrending = TraktMovieApi
                .getTrending(getFragmentContext(), mPage, mType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement jsonObject)
                                throws Exception {
                            ArrayList<Movie> movies = JsonUtils
                                    .parseListMovieHome(jsonObject, mType, db);
                            if (movies != null) {
                                mMovies.addAll(movies);
                                movieGridAdapter.notifyDataSetChanged();
                            }
                            ref.setRefreshing(false);
                            vLoadmore.setVisibility(View.GONE);
                            prLoading.setVisibility(View.GONE);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable)
                                throws Exception {
                            ref.setRefreshing(false);
                            vLoadmore.setVisibility(View.GONE);
                            prLoading.setVisibility(View.GONE);
                        }
                    });
    }

    /**
     * gridView is set in initView, so this needs the view to exist.
     */
    public void focusGridView() {
        gridView.requestFocus();
    }

    /**
     * Loads page mPage for the current category and appends it, without clearing. It does nothing
     * while mCategory is null.
     */
    public void getData() {

        if (mCategory != null) {
            // This check comes first, so a category with isConfig() true uses the collection
            // request even if its id matches one of the fixed ids below.
            if (mCategory.isConfig()) {
                getCollectionTMDB();
            } else {
                if (mCategoryId == Constants.CATE_DISCOVER) {
                    getDiscover();
                } else if (mCategoryId == Constants.CATE_TRENDING) {
                    getTrending();
                } else if (mCategoryId == Constants.CATE_POPULAR) {
                    getListType("popular");
                } else if (mCategoryId == Constants.CATE_TOPRATED) {
                    getListType("top_rated");
                } else if (mCategoryId == Constants.CATE_NOWPLAYING_AIR) {
                    // For example, mType "movie" requests the "now_playing" list, and mType "tv"
                    // requests "airing_today".
                    String type = mType.equals("movie") ? "now_playing"
                            : "airing_today";
                    getListType(type);
                } else {
                    // Any id not matched above is treated as a plain category and loaded by
                    // detail.
                    getDetailCategory();
                }
            }
        }
    }

    /**
     * Created at construction, so it exists before any request. It parses with the collection
     * parser instead of the home parser and also calls invalidateViews so visible cells redraw.
     */
    private Consumer<JsonElement> successCollection = new Consumer<JsonElement>() {
        @Override
        public void accept(JsonElement response) throws Exception {
            ArrayList<Movie> movies = JsonUtils
                    .parseListMovieCollection(response, mType, db);
            if (movies != null) {
                mMovies.addAll(movies);
                movieGridAdapter.notifyDataSetChanged();
                gridView.invalidateViews();
            }

            ref.setRefreshing(false);
            vLoadmore.setVisibility(View.GONE);
            prLoading.setVisibility(View.GONE);
        }
    };

    /**
     * Success handler shared by every getListType call. It parses like the other home listings and
     * redraws visible cells.
     */
    private Consumer<JsonElement> successListType = new Consumer<JsonElement>() {
        @Override
        public void accept(JsonElement response) throws Exception {
            ArrayList<Movie> movies = JsonUtils
                    .parseListMovieHome(response, mType, db);
            if (movies != null) {
                mMovies.addAll(movies);
                movieGridAdapter.notifyDataSetChanged();
                gridView.invalidateViews();
            }

            ref.setRefreshing(false);
            vLoadmore.setVisibility(View.GONE);
            prLoading.setVisibility(View.GONE);
        }
    };

    /**
     * Arguments are empty, so category and type come from stored settings and the setters.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public int getmCategoryId() {
        return mCategoryId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Binds the views and creates the settings store and database helper. A stored DEFAULT_TAB of
     * 0 (or no stored value) gives "tv", and any other value, for example 1, gives "movie".
     */
    @Override
    public void initView(View view) {
        gridView = view.findViewById(R.id.grData);
        ref = view.findViewById(R.id.refreshLayout);
        vLoadmore = view.findViewById(R.id.vLoadmore);
        prLoading = view.findViewById(R.id.loading);
        bannerContainer = (LinearLayout) view.findViewById(R.id.bannerContainer);

        tinDB = new TinDB(getFragmentContext());
        db = new DatabaseHelper(getFragmentContext());
        int currentTabId = tinDB.getIntWithDefaultValute(Constants.DEFAULT_TAB, 0);
        if (currentTabId == 0) {
            mType = "tv";
        } else {
            mType = "movie";
        }
    }

    /**
     * Builds the adapter on the list first, then reads the stored category id and name for the
     * current type, with defaults CATE_DISCOVER and "Discover", and loads the first page.
     * Listeners are attached after that first request.
     */
    @Override
    public void loadData() {
        // An existing list is kept, so calling loadData again keeps its items and appends the new
        // page to them.
        if (mMovies == null)
            mMovies = new ArrayList<>();
        movieGridAdapter = new MovieGridAdapter(mMovies, getFragmentContext(), Glide.with(HomeFragment.this));
        gridView.setAdapter(movieGridAdapter);

        if (mType.equals("movie")) {
            mCategoryId = tinDB.getIntWithDefaultValute(Constants.ID_CATE_MOVIE, Constants.CATE_DISCOVER);
            String name = tinDB.getStringDefaultValue(Constants.NAME_CATE_MOVIE, "Discover");
            mCategory = new Category(mCategoryId, name);
        } else {
            mCategoryId = tinDB.getIntWithDefaultValute(Constants.ID_CATE_TV, Constants.CATE_DISCOVER);
            String name = tinDB.getStringDefaultValue(Constants.NAME_CATE_TV, "Discover");
            mCategory = new Category(mCategoryId, name);
        }
        getData();
        // onLoadMore ignores its page argument and instead advances mPage, so requests go to page
        // 2, 3, … in order.
        gridView.setOnScrollListener(new EndLessScrollListener(15) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                vLoadmore.setVisibility(View.VISIBLE);
                mPage += 1;
                getData();
                return true;
            }
        });
        // refreshData must run before getData: it resets mPage to 1 and clears the list, so the
        // reload starts from the first page.
        ref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
                getData();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int i, long l) {
                // The click position indexes mMovies directly, because the adapter shows this same
                // list.
                Movie movie = mMovies.get(i);
                Utils.gotoDetail(getFragmentContext(), movie);
            }
        });

        // The banner needs a live activity for the ad view, so it is skipped while the activity is
        // finishing or detached.
        if (getActivity() != null && !getActivity().isFinishing()) {
            loadBanner();
        }
    }


    /**
     * Does nothing when the type is unchanged. mType is set before the category is read, so the
     * stored id and name for the new type are used. setConfig(false) makes getData choose by id
     * instead of the collection request.
     */
    public void onClickLeftMenu(String type) {
        if (!mType.equals(type)) {
            prLoading.setVisibility(View.VISIBLE);
            mType = type;
            refreshData();
            if (mType.equals("movie")) {
                mCategoryId = tinDB.getIntWithDefaultValute(Constants.ID_CATE_MOVIE, Constants.CATE_DISCOVER);
                String name = tinDB.getStringDefaultValue(Constants.NAME_CATE_MOVIE, "Discover");
                mCategory = new Category(mCategoryId, name);
                mCategory.setConfig(false);
            } else {
                mCategoryId = tinDB.getIntWithDefaultValute(Constants.ID_CATE_TV, Constants.CATE_DISCOVER);
                String name = tinDB.getStringDefaultValue(Constants.NAME_CATE_TV, "Discover");
                mCategory = new Category(mCategoryId, name);
                mCategory.setConfig(false);
            }

            getData();
        }
    }

    /**
     * Disposes the latest handle of each request kind so no callback touches the destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (requestTrending != null)
            requestTrending.dispose();
        if (requestCollectionTMDB != null)
            requestCollectionTMDB.dispose();
        if (requestDiscover != null)
            requestDiscover.dispose();
        if (requestDetailCategory != null)
            requestDetailCategory.dispose();
        if (requestListType != null)
            requestListType.dispose();
    }

    /**
     * Must run after loadData, since it uses mMovies and movieGridAdapter. The adapter is notified
     * at once because it holds this same list. It does not load anything itself; callers call
     * getData afterwards. Requests still under way are disposed, so no page of the cleared list
     * is appended to the new one.
     */
    public void refreshData() {
        if (requestTrending != null)
            requestTrending.dispose();
        if (requestCollectionTMDB != null)
            requestCollectionTMDB.dispose();
        if (requestDiscover != null)
            requestDiscover.dispose();
        if (requestDetailCategory != null)
            requestDetailCategory.dispose();
        if (requestListType != null)
            requestListType.dispose();
        mPage = 1;
        mMovies.clear();
        movieGridAdapter.notifyDataSetChanged();
        prLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Only stores the filter. It takes effect at the next getData, for example after refreshData.
     */
    public void setmYear(String mYear) {
        this.mYear = mYear;
    }

    /**
     * Keeps mCategoryId equal to the category's id but does not reload. A null category throws a
     * NullPointerException here.
     */
    public void setCategory(Category mCategory) {
        this.mCategory = mCategory;
        this.mCategoryId = mCategory.getId();
    }

    public boolean isFocusGridView() {
        return (gridView != null) && gridView.isFocused();
    }

    /**
     * True when the focused grid's selection is in the first column. With 5 columns, positions 0,
     * 5 and 10 give true. A position of -1 gives -1 % 5 == -1, so false.
     */
    public boolean isHeadGrid() {
        int numbColumn = getFragmentContext().getResources().getInteger(R.integer.number_column_grid);
        return isFocusGridView() && gridView.getSelectedItemPosition() % numbColumn == 0;
    }

    /**
     * Integer division: with 5 columns, 5 / 2 = 2, so positions 0 and 1 count as top left.
     */
    public boolean isFocusTopLeft() {
        int numbColumn = getFragmentContext().getResources().getInteger(R.integer.number_column_grid);
        return isFocusGridView() && gridView.getSelectedItemPosition() < numbColumn / 2;
    }

    /**
     * With 5 columns, only positions 3 and 4 match. Position 2 is neither top left nor top right.
     */
    public boolean isFocusTopRight() {
        int numbColumn = getFragmentContext().getResources().getInteger(R.integer.number_column_grid);
        return isFocusGridView()
                && gridView.getSelectedItemPosition() > numbColumn / 2
                && gridView.getSelectedItemPosition() < numbColumn;
    }

    /**
     * Uses a 320x50 banner, or 728x90 when Utils.isDirectTv is true. The banner is added
     * full-width and centred in bannerContainer before loading starts.
     */
    private void loadBanner() {
        AdSize adSize = AdSize.SIZE_320x50;
        if (Utils.isDirectTv(getFragmentContext())) {
            adSize = AdSize.SIZE_728x90;
        }
        adView = new AdView(getActivity(), adSize);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        adView.setLayoutParams(params);
        bannerContainer.addView(adView);

        adView.setListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdInfo properties) {

            }

            // Fall back to an AppLovin banner when the Amazon ad fails
            @Override
            public void onAdFailedToLoad(Ad ad, AdError errorInfo) {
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
     * Builds a standard banner with a listener that ignores both outcomes, attaches it if the
     * container exists, and loads it. A NullPointerException anywhere in these steps is swallowed,
     * and no fallback banner appears.
     */
    private void loadBannerApplovin() {
        try {
            bannerApplovin = new AppLovinAdView(AppLovinAdSize.BANNER, getActivity());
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
        } catch (NullPointerException e) {

        }
    }
}
