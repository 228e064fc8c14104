/*
 * Lists a series' seasons in a GridView and opens EpisodeLandActivity for the clicked one.
 * loadData copies the title details from the arguments into fields and binds a SeasonGridAdapter
 * to the season list. It also installs a click listener that sends those fields, the list and the
 * clicked position. swapSeasons reverses the list in place, and the focus helpers let callers
 * query or move focus to the grid. initView must run first, since loadData uses the grid it finds.
 */
package com.valsanor.net.detail_land;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valsanor.net.EpisodeLandActivity;
import com.valsanor.net.R;
import com.valsanor.net.adapter.SeasonGridAdapter;
import com.valsanor.net.base.BaseFragment;
import com.valsanor.net.model.Season;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;

public class SeasonFragment extends BaseFragment {


    private GridView grData;
    private String mName;
    private String mCover;
    private String mThumb;
    private String date;
    private double vote_average;
    private long mMovieId;
    private ArrayList<Season> seasons;
    /**
     * The empty default lasts only until loadData, which overwrites it with the argument value
     * even when that key is missing.
     */
    private String mImdb = "";
    private SeasonGridAdapter adapter;


    public static SeasonFragment newInstance() {
        Bundle args = new Bundle();
        SeasonFragment fragment = new SeasonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View view) {
        grData = (GridView) view.findViewById(R.id.grData);

    }

    @Override
    public void loadData() {

        if (getArguments() != null) {
            seasons = getArguments().getParcelableArrayList("com.valsanor.net.commons.ab2");
            mMovieId = getArguments().getLong("com.valsanor.net.commons.aa1", 0L);
            mName = getArguments().getString("com.valsanor.net.commons.aa2");
            mCover = getArguments().getString("com.valsanor.net.commons.aa5");
            mThumb = getArguments().getString("com.valsanor.net.commons.aa4");
            date = getArguments().getString("com.valsanor.net.commons.aa8");
            vote_average = getArguments().getDouble("com.valsanor.net.commons.ab1");
            mImdb = getArguments().getString("com.valsanor.net.commons.aa7");
            adapter = new SeasonGridAdapter(seasons, getFragmentContext(), Glide.with(this));
            grData.setAdapter(adapter);
            // Position i indexes the list in its current order, so after swapSeasons the clicked
            // tile and the sent index still match.
            grData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(getFragmentContext(), EpisodeLandActivity.class);
                    intent.putParcelableArrayListExtra("com.valsanor.net.commons.ab2", seasons);
                    intent.putExtra("com.valsanor.net.commons.ab4", i);
                    intent.putExtra("com.valsanor.net.commons.aa1", mMovieId);
                    intent.putExtra("com.valsanor.net.commons.aa2", mName);
                    intent.putExtra("com.valsanor.net.commons.aa5", mCover);
                    intent.putExtra("com.valsanor.net.commons.aa4", mThumb);
                    intent.putExtra("com.valsanor.net.commons.aa8", date);
                    intent.putExtra("com.valsanor.net.commons.ab1", vote_average);
                    intent.putExtra("com.valsanor.net.commons.aa7", mImdb);
                    getFragmentContext().startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_seasons;
    }

    /**
     * seasons is set only in loadData, just before adapter is built, so this null check also keeps
     * notifyDataSetChanged off a missing adapter. Two calls restore the original order.
     */
    public void swapSeasons() {
        if (seasons != null) {
            Collections.reverse(seasons);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both focus helpers are harmless before initView: this query reports false and
     * requestFocusgridView skips the call.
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
