/*
 * Shows one Episode taken from the fragment's arguments: its thumbnail, name, date and overview.
 * initView binds the four views and loadData fills them, so initView has to run first.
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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class EpisodeFragment extends BaseFragment {

    private ImageView imgThumb;
    private TextView tvName, tvDescription, tvDate;
    private Episode episode;

    public static EpisodeFragment newInstance(){
        Bundle bundle = new Bundle();
        EpisodeFragment fragment = new EpisodeFragment();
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
            // newInstance leaves the arguments empty, so the caller must put the Episode under
            // this key before loadData runs; without it the method returns early and the views
            // stay as laid out.
            episode = getArguments().getParcelable("com.valsanor.net.commons.ab6");
            if(episode == null){
                return;
            }
            // A null or empty thumb skips Glide and keeps the layout's image; otherwise the image
            // is cached on disk in both source and decoded form and fades in.
            if(!TextUtils.isEmpty(episode.getThumb())){
                Glide.with(getFragmentContext())
                        .load(episode.getThumb())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imgThumb);
            }
            // Name, date and overview are set as they are, with no empty-text check.
            tvName.setText(episode.getName());
            tvDate.setText(episode.getDate());
            tvDescription.setText(episode.getOverview());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_episode;
    }
}
