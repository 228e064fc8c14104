/*
 * Shows related titles in a grid filled by one network request. initView creates the empty list,
 * the database helper and the adapter bound to that list. loadData reads the type and id from the
 * arguments and starts TraktMovieApi.getSeeAlso. The response is handled on the main thread: it is
 * parsed into movies with the database helper, appended to the shared list, and the adapter is
 * told to redraw. onDestroyView disposes the request, so a late response does not reach a
 * torn-down view.
 */
package com.valsanor.net.detail;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsanor.net.R;
import com.valsanor.net.adapter.SeeAlsoMobileAdapter;
import com.valsanor.net.base.BaseFragment;
import com.valsanor.net.commons.JsonUtils;
import com.valsanor.net.database.DatabaseHelper;
import com.valsanor.net.model.Movie;
import com.valsanor.net.network.TraktMovieApi;
import com.valsanor.net.widget.ItemOffsetDecoration;
import com.bumptech.glide.Glide;

import com.google.gson.JsonElement;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class SeeAlsoFragment extends BaseFragment {

    private RecyclerView rcData;
    private SeeAlsoMobileAdapter alsoMobileAdapter;
    private ArrayList<Movie> movies;
    private DatabaseHelper db;

    private Disposable requestSeeAlso;
    private String mType;
    private long mMovieId;

    private void loadDataSeeAlso() {
        // The empty error consumer ends a failed request quietly and leaves the grid empty; with
        // no error consumer, RxJava would pass the error to its global handler.
        requestSeeAlso = TraktMovieApi.getSeeAlso(getFragmentContext(),mType, mMovieId).observeOn(AndroidSchedulers.mainThread()).subscribe(onSeeAlsoLoaded, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {

            }
        });
    }

    /**
     * Runs on the main thread after observeOn and reads mType when the reply arrives. The adapter
     * was built on this same list, so adding to it and notifying is enough to show the results. A
     * null parse result leaves the grid untouched.
     */
    private io.reactivex.functions.Consumer<JsonElement> onSeeAlsoLoaded = new io.reactivex.functions.Consumer<JsonElement>() {
        @Override
        public void accept(JsonElement response) throws Exception {
            ArrayList<Movie> data = JsonUtils.parseListMovieHome(response, mType, db);
            if(data!=null){
                movies.addAll(data);
                alsoMobileAdapter.notifyDataSetChanged();
            }
        }
    };

    public static SeeAlsoFragment newInstance() {
        Bundle args = new Bundle();
        SeeAlsoFragment fragment = new SeeAlsoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View view) {
        rcData = (RecyclerView) view.findViewById(R.id.grData);
        // The adapter holds this exact list object and the callback only adds to it, so replacing
        // the field later would disconnect the grid from new results.
        movies = new ArrayList<>();
        db = new DatabaseHelper(getFragmentContext());
        int mColumn = getFragmentContext().getResources().getInteger(R.integer.number_column_grid);
        alsoMobileAdapter = new SeeAlsoMobileAdapter(movies, getFragmentContext(), Glide.with(this));
        rcData.setLayoutManager(new GridLayoutManager(getFragmentContext(), mColumn));
        rcData.setHasFixedSize(false);
        ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(getFragmentContext().getResources()
                .getDimensionPixelOffset(R.dimen.margin_item));
        rcData.addItemDecoration(itemOffsetDecoration);
        rcData.setAdapter(alsoMobileAdapter);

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
        return R.layout.fragment_seasons_mobile;
    }
}
