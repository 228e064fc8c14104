/*
 * Shows one Episode from the fragment's arguments in the landscape layout: the TV thumbnail, name,
 * date and overview. initView binds the views and loadData fills them, so initView has to run
 * first.
 */
package com.valsanor.net.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsanor.net.R;
import com.valsanor.net.base.BaseFragment;
import com.valsanor.net.model.Episode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class EpisodeFragmentLand extends BaseFragment {

    private ImageView imgThumb;
    private TextView tvName, tvDescription, tvDate;
    private Episode episode;

    public static EpisodeFragmentLand newInstance(){
        Bundle bundle = new Bundle();
        EpisodeFragmentLand fragment = new EpisodeFragmentLand();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView(View view) {
        imgThumb = view.findViewById(R.id.imgThumb);
        tvName = view.findViewById(R.id.tvNameEpisode);
        tvDescription = view.findViewById(R.id.tvDescription);
        tvDate = view.findViewById(R.id.tvDate);
    }

    @Override
    public void loadData() {
        if(getArguments() != null){
            // newInstance gives an empty Bundle, so the caller must add the Episode under this
            // key; if it is missing, nothing is filled in.
            episode = getArguments().getParcelable("com.valsanor.net.commons.ab6");
            if(episode != null){
                // Uses the TV thumbnail, not getThumb as the portrait fragment does; an empty
                // value skips the load. The image is disk-cached in source and decoded form, with
                // no cross-fade.
                if(!TextUtils.isEmpty(episode.getThumbTV())){
                    Glide.with(getFragmentContext())
                            .load(episode.getThumbTV())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imgThumb);
                }
                tvName.setText(episode.getName());
                tvDate.setText(episode.getDate());
                tvDescription.setText(episode.getOverview());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_episode_land;
    }
}
