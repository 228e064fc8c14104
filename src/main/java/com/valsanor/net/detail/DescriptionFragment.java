/*
 * Fills a title's detail text from the fragment arguments alone; nothing is fetched. loadData
 * writes into four text views that initView looks up, so initView must run before loadData or the
 * setText calls hit null fields. The info line joins the release year and the genre names, the
 * overview is rendered from HTML, and the vote is printed out of ten.
 */
package com.valsanor.net.detail;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valsanor.net.R;
import com.valsanor.net.base.BaseFragment;
import com.valsanor.net.model.Category;

import java.util.ArrayList;

public class DescriptionFragment extends BaseFragment {

    private TextView tvInfo;
    private TextView tvName;
    private TextView tvVote;
    private TextView tvOverview;
    private String mType = "movie";
    private long mMovieId;
    private ArrayList<Category> categories;


    /**
     * The bundle starts empty. Missing keys make loadData read null strings, a zero id and a zero
     * vote.
     * The overview is the exception: a missing one reads as an empty text.
     */
    public static DescriptionFragment newInstance() {
        Bundle args = new Bundle();
        DescriptionFragment fragment = new DescriptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View view) {
        tvInfo = (TextView) view.findViewById(R.id.tvInfo);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvVote = (TextView) view.findViewById(R.id.tvImdb);
        tvOverview = (TextView) view.findViewById(R.id.tvOverView);
    }

    @Override
    public void loadData() {
        if (getArguments() != null) {
            String mName = getArguments().getString("com.valsanor.net.commons.aa2");
            String mDate = getArguments().getString("com.valsanor.net.commons.aa8");
            mType = getArguments().getString("com.valsanor.net.commons.aa3");
            mMovieId = getArguments().getLong("com.valsanor.net.commons.aa1");
            categories = getArguments().getParcelableArrayList("com.valsanor.net.commons.aa9");
            // Year part of the release date, followed by the genre names
            String year = TextUtils.isEmpty(mDate) ? "" : mDate.split("-")[0];
            // info holds only the year at this point: "2019-05-01" gives "2019", a date with no
            // dash is kept whole, and a null or empty date gives "".
            String info = year;
            String extra = "";
            // Each genre adds " • name", so "2019" with Drama and Crime shows "2019 • Drama •
            // Crime"; with no year the line starts with the bullet.
            if (categories != null && categories.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (Category category : categories) {
                    stringBuilder.append(" \u2022 ").append(category.getName());
                }
                extra = stringBuilder.toString();
            }
            tvInfo.setText(info.concat(extra));
            double mVote = getArguments().getDouble("com.valsanor.net.commons.ab1");
            String mOverview = getArguments().getString("com.valsanor.net.commons.aa6", "");
            // fromHtml turns tags and entities in the overview into styled text; the empty default
            // means it never receives null from a missing key.
            tvOverview.setText(Html.fromHtml(mOverview));
            tvName.setText(mName);
            // A vote of 7.5 shows "7.5/10"; a missing vote reads 0 and shows "0.0/10".
            tvVote.setText(String.valueOf(mVote).concat("/10"));

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_overview;
    }
}
