/*
 * Runs a paged search for movies or TV shows matching a key and shows the results in a grid backed
 * by a list shared with its adapter. performSearch cancels pending requests, clears the list and
 * requests page 1. Scrolling to the end requests later pages, which getDataSuccess appends.
 * loadData reads the type from the "type" argument. Only "movie" and "tv" send a request.
 */
package com.valsanor.net.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valsanor.net.R;
import com.valsanor.net.adapter.MovieGridAdapter;
import com.valsanor.net.base.BaseFragment;
import com.valsanor.net.commons.JsonUtils;
import com.valsanor.net.commons.Utils;
import com.valsanor.net.model.Movie;
import com.valsanor.net.network.TraktMovieApi;
import com.valsanor.net.widget.EndLessScrollListener;
import com.bumptech.glide.Glide;

import com.google.gson.JsonElement;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment {

    private String mType = "movie";
    private GridView grView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar loading;
    private MovieGridAdapter adapter;
    /**
     * Created in initView and handed to the adapter in loadData, so clears and appends here show
     * in the grid after notifyDataSetChanged.
     */
    private ArrayList<Movie> movies;
    /**
     * Only performSearch sets this, always to 1. Later pages come from the scroll listener's own
     * counter.
     */
    private int page = 1;
    private Disposable requestSearch;
    private Disposable requestSearchTvshow;
    /**
     * Empty until performSearch runs. Load-more requests reuse whatever key is stored here.
     */
    private String keySearch = "";
    private View vLoadMore;

    /**
     * Requests the given page for the current keySearch. A failure is taken as an empty page: the
     * list stays and the indicators are hidden.
     */
    private void getData(int page) {
        // For any type other than "movie" or "tv", nothing is requested and the indicators stay as
        // they are.
        if (mType.equals("movie")) {
            requestSearch = TraktMovieApi.searchData(getFragmentContext(), keySearch, page, "movie").observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                @Override
                public void accept(JsonElement jsonObject) throws Exception {
                    getDataSuccess(jsonObject);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    getDataSuccess(null);
                }
            });
        } else if (mType.equals("tv")) {
            requestSearchTvshow = TraktMovieApi.searchData(getFragmentContext(), keySearch, page, "tv").observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JsonElement>() {
                @Override
                public void accept(JsonElement jsonObject) throws Exception {
                    getDataSuccess(jsonObject);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    getDataSuccess(null);
                }
            });
        }

    }

    /**
     * Parses with the current mType. A null element, as passed by the failure path, appends
     * nothing. Each indicator is null-checked before it is hidden.
     */
    private void getDataSuccess(JsonElement jsonObject) {
        ArrayList<Movie> movies = JsonUtils.parseListMovie(jsonObject, mType);
        if (movies != null) {
            this.movies.addAll(movies);
            adapter.notifyDataSetChanged();
        }
        if (loading != null)
            loading.setVisibility(View.GONE);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (vLoadMore != null)
            vLoadMore.setVisibility(View.GONE);
    }

    /**
     * With empty arguments, mType stays "movie" unless the caller adds a "type" string.
     */
    public static SearchFragment newInstance() {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        // Uses the home layout, so the same view ids are looked up in initView.
        return R.layout.fragment_home;
    }

    @Override
    public void initView(View view) {
        // The list must exist before loadData builds the adapter on it.
        movies = new ArrayList<>();
        grView = view.findViewById(R.id.grData);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        loading = view.findViewById(R.id.loading);
        vLoadMore = view.findViewById(R.id.vLoadmore);
    }

    @Override
    public void loadData() {
        // A "type" argument, when given, replaces the "movie" default.
        if (getArguments() != null) {
            mType = getArguments().getString("type", mType);
        }
        adapter = new MovieGridAdapter(movies, getFragmentContext(), Glide.with(SearchFragment.this));
        grView.setAdapter(adapter);

        // The listener passes the next page to load. The page field is not advanced here.
        grView.setOnScrollListener(new EndLessScrollListener(15) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                vLoadMore.setVisibility(View.VISIBLE);
                getData(page);
                return true;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh only stops the spinner and does not repeat the search.
                refreshLayout.setRefreshing(false);
            }
        });
        grView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // pos indexes the shared list directly.
                Movie movie = movies.get(pos);
                Utils.gotoDetail(getFragmentContext(), movie);
            }
        });
    }

    /**
     * Disposes both search handles so no late result reaches the destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (requestSearch != null)
            requestSearch.dispose();
        if (requestSearchTvshow != null)
            requestSearchTvshow.dispose();
    }

    /**
     * Needs loadData to have run, because it notifies the adapter.
     */
    public void performSearch(String key) {
        // The previous key's requests are dropped, so their late answers can't follow the clear.
        if (requestSearch != null)
            requestSearch.dispose();
        if (requestSearchTvshow != null)
            requestSearchTvshow.dispose();
        movies.clear();
        adapter.notifyDataSetChanged();

        page = 1;
        keySearch = key;
        getData(page);
    }
}
