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
import com.bumptech.glide.b;

import f.b.d.l_2;

import j.a.s0.d.a;
import j.a.u0.c_2;

import java.util.ArrayList;

/**
 * Landscape grid of related titles. A click opens the detail screen of the chosen title.
 */
public class SeeAlsoLandFragment extends BaseFragment {

    private GridView rcData;
    private SeeAlsoLandAdapter alsoMobileAdapter;
    private ArrayList<Movie> movies;

    private c_2 requestDetails;
    private String mType;
    private long mMovieId;

    /**
     * The subscription is kept so onDestroyView can dispose it. Errors are ignored and leave the
     * grid empty.
     */
    private void loadDataSeeAlso() {
        requestDetails = TraktMovieApi.getSeeAlso(getFragmentContext(), mType, mMovieId).a(a.a()).b(succes, new j.a.x0.g_2<Throwable>() {
            @Override
            public void accept(@j.a.t0.f_2 Throwable throwable) throws Exception {

            }
        });
    }

    /**
     * Parses with parseListMovie and appends the result to the list the adapter wraps. A null
     * result leaves the grid unchanged.
     */
    private j.a.x0.g_2<l_2> succes = new j.a.x0.g_2<l_2>() {
        @Override
        public void accept(l_2 response) throws Exception {
            ArrayList<Movie> data = JsonUtils.parseListMovie(response, mType);
            if (data != null) {
                movies.addAll(data);
                alsoMobileAdapter.notifyDataSetChanged();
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
        rcData = (GridView) view.findViewById(R.id.grData);
        movies = new ArrayList<>();
        alsoMobileAdapter = new SeeAlsoLandAdapter(movies, getFragmentContext(), b.a(this));
        rcData.setAdapter(alsoMobileAdapter);
        // The position indexes movies directly, which is valid because the adapter was built on
        // this same list.
        rcData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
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

    /**
     * Disposing stops a late response from updating the adapter after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestDetails != null) {
            requestDetails.dispose();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_seasons;
    }

    /**
     * Returns false before initView has found the grid.
     */
    public boolean isFocusGridView() {
        return rcData == null ? false : rcData.isFocused();
    }

    public void requestFocusgridView() {
        if (rcData != null) {
            rcData.requestFocus();
        }
    }
}
