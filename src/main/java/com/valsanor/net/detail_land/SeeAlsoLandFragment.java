/*
 * Shows related titles in a GridView and opens the detail screen for a clicked one. initView
 * creates the list, binds SeeAlsoLandAdapter to it and installs the click listener. loadData reads
 * the type and id and starts TraktMovieApi.getSeeAlso. Results are handled on the main thread,
 * appended to that list and the adapter redrawn. onDestroyView disposes a pending request.
 */
package com.valsanor.net.detail_land;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valsanor.net.R;
import com.valsanor.net.adapter.SeeAlsoLandAdapter;
import com.valsanor.net.base.BaseFragment;
import com.valsanor.net.commons.JsonUtils;
import com.valsanor.net.commons.Utils;
import com.valsanor.net.model.Movie;
import com.valsanor.net.network.TraktMovieApi;
import com.bumptech.glide.Glide;

import com.google.gson.JsonElement;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class SeeAlsoLandFragment extends BaseFragment {

    private GridView grData;
    private SeeAlsoLandAdapter seeAlsoAdapter;
    private ArrayList<Movie> movies;

    private Disposable requestSeeAlso;
    private String mType;
    private long mMovieId;

    private void loadDataSeeAlso() {
        // The empty error consumer ends a failed request with the grid left empty; without it,
        // RxJava would pass the error to its global handler.
        requestSeeAlso = TraktMovieApi.getSeeAlso(getFragmentContext(), mType, mMovieId).observeOn(AndroidSchedulers.mainThread()).subscribe(onSeeAlsoLoaded, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {

            }
        });
    }

    private io.reactivex.functions.Consumer<JsonElement> onSeeAlsoLoaded = new io.reactivex.functions.Consumer<JsonElement>() {
        @Override
        public void accept(JsonElement response) throws Exception {
            // A null result leaves the list as it is; otherwise the parsed items are appended
            // after any already shown.
            ArrayList<Movie> data = JsonUtils.parseListMovie(response, mType);
            if (data != null) {
                movies.addAll(data);
                seeAlsoAdapter.notifyDataSetChanged();
            }
        }
    };

    public static SeeAlsoLandFragment newInstance() {
        Bundle args = new Bundle();
        SeeAlsoLandFragment fragment = new SeeAlsoLandFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View view) {
        grData = (GridView) view.findViewById(R.id.grData);
        movies = new ArrayList<>();
        seeAlsoAdapter = new SeeAlsoLandAdapter(movies, getFragmentContext(), Glide.with(this));
        grData.setAdapter(seeAlsoAdapter);
        grData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same list the adapter draws from, so the clicked tile's
                // movie is the one passed to Utils.gotoDetail.
                Utils.gotoDetail(getFragmentContext(), movies.get(i));
            }
        });

    }

    @Override
    public void loadData() {
        if (getArguments() != null) {
            mType = getArguments().getString("com.valsanor.net.commons.aa3");
            mMovieId = getArguments().getLong("com.valsanor.net.commons.aa1");
            loadDataSeeAlso();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestSeeAlso != null) {
            requestSeeAlso.dispose();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_seasons;
    }

    /**
     * Reports false before initView has found the grid; requestFocusgridView likewise skips its
     * call then.
     */
    public boolean isFocusGridView() {
        return grData == null ? false : grData.isFocused();
    }

    public void requestFocusgridView() {
        if (grData != null) {
            grData.requestFocus();
        }
    }
}
