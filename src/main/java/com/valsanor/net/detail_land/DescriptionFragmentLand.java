/*
 * Shows a title's detail text and thumbnail and plays its trailer on request. loadData fills the
 * views found by initView from the fragment arguments and keeps the name, type and id in fields.
 * Pressing the trailer button calls getTrailer, which asks TraktMovieApi for that title's trailers
 * and, on the main thread, opens TrailerActivity with the first result's key. The pending lookup
 * is held in requestTrailer, replaced on each press and disposed in onDestroyView.
 */
package com.valsanor.net.detail_land;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsanor.net.R;
import com.valsanor.net.TrailerActivity;
import com.valsanor.net.base.BaseFragment;
import com.valsanor.net.model.Category;
import com.valsanor.net.network.TraktMovieApi;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class DescriptionFragmentLand extends BaseFragment {

    private TextView tvInfo;
    private TextView tvName;
    private TextView tvVote;
    private TextView tvOverview;
    private String mType = "movie";
    private long mMovieId;
    private ArrayList<Category> categories;
    private Button btnTrailer;
    private ImageView imgThumb;
    private String mName;
    private Disposable requestTrailer;


    private void getTrailer() {
        // A lookup still running from an earlier press is dropped, so only the latest one answers.
        if (requestTrailer != null) {
            requestTrailer.dispose();
        }
        // The lookup uses mType and mMovieId as loadData left them; before loadData they are
        // "movie" and 0.
        requestTrailer = TraktMovieApi.getTrailer(getFragmentContext(), mType, mMovieId).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<JsonElement>() {
            @Override
            public void accept(JsonElement response) throws Exception {
                // Only the first entry of "results" is used. If the array is empty or that entry
                // has no "key", the exception thrown here is routed by RxJava to the error
                // consumer below, so nothing opens.
                if (response.getAsJsonObject().has("results")) {
                    JsonObject trailer = response.getAsJsonObject().get("results").getAsJsonArray().get(0).getAsJsonObject();
                    if(trailer!=null){
                        mYoutubeTrailerId = trailer.get("key").getAsString();
                        Intent intent = new Intent(getFragmentContext(), TrailerActivity.class);
                        intent.putExtra("com.valsanor.net.commons.aa2", mName);
                        intent.putExtra("com.valsanor.net.commons.aa3", mType);
                        intent.putExtra(TrailerActivity.YOUTUBE_ID, mYoutubeTrailerId);
                        // Fragment.startActivity needs the fragment attached to its host;
                        // disposing in onDestroyView keeps a late reply from arriving after the
                        // view is gone.
                        startActivity(intent);
                    }
                }
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            // An empty error consumer drops failed lookups silently; without one, RxJava would
            // send the error to its global handler.
            @Override
            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {

            }
        });
    }

    /**
     * Key of the most recent trailer launched, written just before its intent is built.
     */
    private String mYoutubeTrailerId;


    public static DescriptionFragmentLand newInstance() {
        Bundle args = new Bundle();
        DescriptionFragmentLand fragment = new DescriptionFragmentLand();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View view) {
        tvInfo = (TextView) view.findViewById(R.id.tvInfo);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvVote = (TextView) view.findViewById(R.id.tvImdb);
        tvOverview = (TextView) view.findViewById(R.id.tvOverView);
        imgThumb = (ImageView) view.findViewById(R.id.imgThumb);
        btnTrailer = (Button) view.findViewById(R.id.btnPlaytrailer);
        btnTrailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTrailer();
            }
        });
    }

    @Override
    public void loadData() {
        if (getArguments() != null) {
            mName = getArguments().getString("com.valsanor.net.commons.aa2");
            String mDate = getArguments().getString("com.valsanor.net.commons.aa8");
            String mThumb = getArguments().getString("com.valsanor.net.commons.aa4");
            mType = getArguments().getString("com.valsanor.net.commons.aa3");
            mMovieId = getArguments().getLong("com.valsanor.net.commons.aa1");
            categories = getArguments().getParcelableArrayList("com.valsanor.net.commons.aa9");
            // Year part of the release date, followed by the genre names
            String year = TextUtils.isEmpty(mDate) ? "" : mDate.split("-")[0];
            // info starts as the year alone, e.g. "2021" from "2021-03-04", or "" when the date is
            // null or empty.
            String info = year;
            String extra = "";
            // Genres append as " • name", giving for example "2021 • Action • Drama".
            if (categories != null && categories.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (Category category : categories) {
                    stringBuilder.append(" \u2022 ").append(category.getName());
                }
                extra = stringBuilder.toString();
            }
            tvInfo.setText(info.concat(extra));
            // The thumbnail is loaded only for a non-empty string; otherwise imgThumb keeps what
            // the layout gives it. DiskCacheStrategy.ALL keeps both the downloaded original and
            // the resized image on disk.
            if (!TextUtils.isEmpty(mThumb)) {
                Glide.with(getFragmentContext()).load(mThumb).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgThumb);
            }
            double mVote = getArguments().getDouble("com.valsanor.net.commons.ab1");
            String mOverview = getArguments().getString("com.valsanor.net.commons.aa6", "");
            tvOverview.setText(Html.fromHtml(mOverview));
            tvName.setText(mName);
            // A vote of 8.1 shows "8.1/10"; a missing vote shows "0.0/10".
            tvVote.setText(String.valueOf(mVote).concat("/10"));

        }
    }

    /**
     * Disposing here stops a pending lookup from opening a trailer once the view has been
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestTrailer != null) {
            requestTrailer.dispose();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_overview_land;
    }

    /**
     * Moves focus to the trailer button; before initView the button is null and the call does
     * nothing.
     */
    public void requestFocusTrailer() {
        if (btnTrailer != null) {
            btnTrailer.requestFocus();
        }
    }
}
