/*
 * Lists a series' seasons in a grid and opens EpisodeMobileActivity for a tapped season. loadData
 * copies the title details from the arguments into fields and builds a SeasonMobileAdapter over
 * the season list. It also wires a click callback that forwards those fields, the list and the
 * tapped index. swapSeasons reverses that same list in place, so the grid and the list sent on a
 * tap keep one order. initView must run before loadData, which uses the RecyclerView it finds.
 */
package com.valsanor.net.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsanor.net.EpisodeMobileActivity;
import com.valsanor.net.R;
import com.valsanor.net.adapter.SeasonMobileAdapter;
import com.valsanor.net.base.BaseFragment;
import com.valsanor.net.callback.OnSeasonClick;
import com.valsanor.net.model.Season;
import com.valsanor.net.widget.ItemOffsetDecoration;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;

public class SeasonFragmentMobile extends BaseFragment {


    private RecyclerView rcData;
    private String mName;
    private String mCover;
    private String mThumb;
    private String date;
    private double vote_average;
    private long mMovieId;
    private ArrayList<Season> seasons;
    private String mImdb;
    private SeasonMobileAdapter adapter;


    public static SeasonFragmentMobile newInstance() {
        Bundle args = new Bundle();
        SeasonFragmentMobile fragment = new SeasonFragmentMobile();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View view) {
        rcData = (RecyclerView) view.findViewById(R.id.grData);
    }

    @Override
    public void loadData() {
        // The callback is built before the fields are filled but reads them only when a tap
        // arrives, so it sends the values loaded below and the list in its current order.
        OnSeasonClick onSeasonClick = new OnSeasonClick() {
            @Override
            public void onItemSeasonsClick(int index) {
                Intent intent = new Intent(getFragmentContext(), EpisodeMobileActivity.class);
                intent.putParcelableArrayListExtra("com.valsanor.net.commons.ab2", seasons);
                // The index is a position in the list as it stands now; after swapSeasons has
                // reversed five seasons, index 0 is the season that used to be last.
                intent.putExtra("com.valsanor.net.commons.ab4", index);
                intent.putExtra("com.valsanor.net.commons.aa1", mMovieId);
                intent.putExtra("com.valsanor.net.commons.aa2", mName);
                intent.putExtra("com.valsanor.net.commons.aa5", mCover);
                intent.putExtra("com.valsanor.net.commons.aa4", mThumb);
                intent.putExtra("com.valsanor.net.commons.aa8", date);
                intent.putExtra("com.valsanor.net.commons.ab1", vote_average);
                intent.putExtra("com.valsanor.net.commons.aa7", mImdb);
                getFragmentContext().startActivity(intent);
            }
        };
        if (getArguments() != null) {
            seasons = getArguments().getParcelableArrayList("com.valsanor.net.commons.ab2");
            mMovieId = getArguments().getLong("com.valsanor.net.commons.aa1", 0L);
            mName = getArguments().getString("com.valsanor.net.commons.aa2");
            mCover = getArguments().getString("com.valsanor.net.commons.aa5");
            mThumb = getArguments().getString("com.valsanor.net.commons.aa4");
            date = getArguments().getString("com.valsanor.net.commons.aa8");
            vote_average = getArguments().getDouble("com.valsanor.net.commons.ab1");
            mImdb = getArguments().getString("com.valsanor.net.commons.aa7");
            // The column count comes from an integer resource, so it can differ by screen
            // configuration.
            int mColumn = getFragmentContext().getResources().getInteger(R.integer.number_column_grid);
            adapter = new SeasonMobileAdapter(seasons, getFragmentContext(), Glide.with(this));
            adapter.setOnSeasonClick(onSeasonClick);
            rcData.setLayoutManager(new GridLayoutManager(getFragmentContext(), mColumn));
            rcData.setHasFixedSize(false);
            // The margin_item dimension is passed as a whole-pixel offset for the spacing around
            // each grid item.
            ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(getFragmentContext().getResources()
                    .getDimensionPixelOffset(R.dimen.margin_item));
            rcData.addItemDecoration(itemOffsetDecoration);
            rcData.setAdapter(adapter);

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_seasons_mobile;
    }

    /**
     * Reverses the season order in place and redraws, so two calls restore it, e.g. [1,2,3]
     * becomes [3,2,1] and then [1,2,3]. adapter is created only in loadData, so this must not be
     * called before loadData has run with arguments.
     */
    public void swapSeasons() {
        if (seasons != null) Collections.reverse(seasons);
        adapter.notifyDataSetChanged();
    }
}
