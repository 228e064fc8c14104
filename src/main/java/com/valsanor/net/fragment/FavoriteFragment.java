/*
 * Lists the saved favorites of one type from the local database in a grid, then fetches a poster
 * for each one. getData reloads the shared favorites list through DatabaseHelper, switches the
 * loading and no-data views, and starts one detail request per item in requestDetail, so the next
 * load or view teardown can drop them. A click opens a detail screen and a long click hands the
 * item to the host FavoriteActivity for removal. The host can also call removeFavoriteItem,
 * syncData and requestFocusGrid to change the grid.
 */
package com.valsanor.net.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valsanor.net.DetailActivityLand;
import com.valsanor.net.DetailActivityMobile;
import com.valsanor.net.FavoriteActivity;
import com.valsanor.net.R;
import com.valsanor.net.adapter.FavoriteGridAdapter;
import com.valsanor.net.base.BaseFragment;
import com.valsanor.net.commons.Utils;
import com.valsanor.net.database.DatabaseHelper;
import com.valsanor.net.model.Favorites;
import com.valsanor.net.network.RetryWhen;
import com.valsanor.net.network.TraktMovieApi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class FavoriteFragment extends BaseFragment {
    private GridView grData;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created only when null, so it survives the view being rebuilt. The adapter holds it, so it
     * is changed in place.
     */
    private ArrayList<Favorites> favorites;
    private FavoriteGridAdapter adapter;
    private DatabaseHelper db;
    /**
     * The "tv" default stays only when there are no arguments; newInstance always supplies a
     * Bundle, so callers set the type under the key read in loadData.
     */
    private String mType = "tv";
    private TextView tvNodata;
    private CompositeDisposable requestDetail;
    private ProgressBar prLoading;

    public static FavoriteFragment newInstance() {
        Bundle bundle = new Bundle();
        FavoriteFragment fragment = new FavoriteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void getData() {
        // The previous load's detail requests are dropped first, so none lands on the new list.
        if (requestDetail != null) {
            requestDetail.dispose();
        }
        // Cleared and refilled rather than replaced, because the adapter draws this list.
        favorites.clear();
        ArrayList<Favorites> arrayList = db.getListFavorite(mType);
        favorites.addAll(arrayList);
        if (favorites != null && favorites.size() > 0) {
            prLoading.setVisibility(View.GONE);
            tvNodata.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            // A fresh container is needed, since the disposed one would cancel each request added
            // to it at once.
            requestDetail = new CompositeDisposable();
            //Get full favorite detail
            for (int i = 0; i < favorites.size(); i++) {
                getInfomation(favorites.get(i), i);
            }
        } else {
            // An empty result only shows the no-data text; requestDetail stays disposed and
            // nothing is added to it.
            prLoading.setVisibility(View.GONE);
            tvNodata.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only poster_path is taken from the response, and it is set on the favorite it was asked for.
     */
    private void getInfomation(Favorites data, final int pos) {
        // Each favorite is looked up with its own stored type and tmdb id, not with mType. Errors
        // pass through RetryWhen and then to the empty handler, so the thumb stays unchanged.
        requestDetail.add(TraktMovieApi.getDetails(getFragmentContext(), data.getmType(), data.getTmdbId())
                .retryWhen(new RetryWhen(50, 10000))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement element) throws Exception {
                        JsonObject jsonObject = element.getAsJsonObject();
                        if (jsonObject.has("poster_path") && !jsonObject.get("poster_path").isJsonNull()) {
                            String poster_path = jsonObject.get("poster_path").getAsString();
                            data.setmThumb(poster_path);
                        }
                        // Redraws even when no poster came back.
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

                    }
                }));
    }

    @Override
    public void initView(View view) {
        grData = view.findViewById(R.id.grData);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        prLoading = view.findViewById(R.id.loading);
        tvNodata = view.findViewById(R.id.tvNoData);
    }

    @Override
    public void loadData() {
        db = new DatabaseHelper(getFragmentContext());
        if (getArguments() != null) {
            mType = getArguments().getString("com.valsanor.net.commons.aa3");
        }
        // An existing list is kept, so favorites survive a rebuilt view until getData reloads
        // them.
        if(favorites == null){
            favorites = new ArrayList<>();
        }
        // A new adapter is made each time, bound to the current grid and to a Glide tied to this
        // fragment.
        adapter = new FavoriteGridAdapter(favorites,getFragmentContext(), com.bumptech.glide.Glide.with(this));
        grData.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The grid empties at once while the database is read; getData clears the list
                // again before refilling it.
                favorites.clear();
                adapter.notifyDataSetChanged();
                getData();
            }
        });
        grData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent;
                // The detail screen depends on Utils.isDirectTv; both get the same tmdb id and
                // type extras.
                if(Utils.isDirectTv(getFragmentContext())){
                    intent = new Intent(getFragmentContext(), DetailActivityLand.class);
                }else {
                    intent = new Intent(getFragmentContext(), DetailActivityMobile.class);
                }
                intent.putExtra("com.valsanor.net.commons.aa1", favorites.get(i).getTmdbId());
                intent.putExtra("com.valsanor.net.commons.aa3", favorites.get(i).getmType());
                // The new-task flag lets startActivity run from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getFragmentContext().startActivity(intent);
            }
        });
        grData.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The press is consumed even when the host is gone or finishing, so no dialog is
                // shown then.
                if(getActivity() == null || getActivity().isFinishing())
                    return true;
                final Favorites favorite = favorites.get(i);
                ((FavoriteActivity) getActivity()).showDialogRemoveFavorite(favorite);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        getData();
    }

    public void removeFavoriteItem(Favorites favorites) {
        // Removes the first element equal to the argument, which shadows the field; if none is
        // equal, the list stays the same.
        this.favorites.remove(favorites);
        adapter.notifyDataSetChanged();
    }

    public void requestFocusGrid() {
        if(grData != null){
            grData.requestFocus();
        }
    }

    public void syncData() {
        // Empties the grid and shows the spinner without reading the database; the spinner stays
        // until getData hides it.
        favorites.clear();
        tvNodata.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        prLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // requestDetail is created only when a load finds favorites, so it can still be null here.
        if (requestDetail != null) {
            requestDetail.dispose();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }
}
