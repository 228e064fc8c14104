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
import com.bumptech.glide.b;

import f.b.d.l_2;

import j.a.s0.d.a;
import j.a.u0.c_2;
import j.a.x0.g_2;

import java.util.ArrayList;

/**
 * Search results grid that reuses the fragment_home layout. mType comes from the "type" argument,
 * and only "movie" or "tv" leads to a request.
 */
public class SearchFragment extends BaseFragment {

    private String mType = "movie";
    private GridView grView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar loading;
    private MovieGridAdapter adapter;
    private ArrayList<Movie> movies;
    private int page = 1;
    private c_2 requestSearch;
    private c_2 requestSearchTvshow;
    private String keySearch = "";
    private View vLoadMore;

    /**
     * Requests the given page for the current keySearch. Failures are ignored, so the load-more
     * view stays visible after a failed page.
     */
    private void getData(int page) {
        if (mType.equals("movie")) {
            requestSearch = TraktMovieApi.searchData(getFragmentContext(), keySearch, page, "movie").a(a.a()).b(new g_2<l_2>() {
                @Override
                public void accept(l_2 jsonObject) throws Exception {
                    getDataSuccess(jsonObject);
                }
            }, new g_2<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {

                }
            });
        } else if (mType.equals("tv")) {
            requestSearchTvshow = TraktMovieApi.searchData(getFragmentContext(), keySearch, page, "tv").a(a.a()).b(new g_2<l_2>() {
                @Override
                public void accept(l_2 jsonObject) throws Exception {
                    getDataSuccess(jsonObject);
                }
            }, new g_2<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {

                }
            });
        }

    }

    /**
     * Appends the parsed page. A null result leaves the list unchanged but still hides all
     * indicators, each null-checked.
     */
    private void getDataSuccess(l_2 jsonObject) {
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

    public static SearchFragment newInstance() {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView(View view) {
        movies = new ArrayList<>();
        grView = view.findViewById(R.id.grData);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        loading = view.findViewById(R.id.loading);
        vLoadMore = view.findViewById(R.id.vLoadmore);
    }

    @Override
    public void loadData() {
        // Whenever arguments exist, the "type" argument replaces the "movie" default.
        if (getArguments() != null) {
            mType = getArguments().getString("type");
        }
        adapter = new MovieGridAdapter(movies, getFragmentContext(), b.a(SearchFragment.this));
        grView.setAdapter(adapter);

        // The requested page is i + 1 from the listener. The page field is not advanced here.
        grView.setOnScrollListener(new EndLessScrollListener(15) {
            @Override
            public boolean onLoadMore(int i, int ii) {
                vLoadMore.setVisibility(View.VISIBLE);
                getData(i + 1);
                return true;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.j_2() {
            @Override
            public void onRefresh() {
            }
        });
        grView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Movie movie = movies.get(pos);
                Utils.gotoDetail(getFragmentContext(), movie);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (requestSearch != null)
            requestSearch.dispose();
        if (requestSearchTvshow != null)
            requestSearchTvshow.dispose();
    }

    /**
     * Clears the previous results and notifies the adapter before requesting page 1, so results
     * for two keys never mix.
     */
    public void performSearch(String key) {
        movies.clear();
        adapter.notifyDataSetChanged();

        page = 1;
        keySearch = key;
        getData(page);
    }
}
