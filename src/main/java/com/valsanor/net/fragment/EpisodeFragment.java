package com.valsanor.net.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsanor.net.R;
import com.valsanor.net.base.BaseFragment;
import com.valsanor.net.model.Episode;
import com.bumptech.glide.b;
import com.bumptech.glide.k_2;
import com.bumptech.glide.load.p.j_2;
import com.bumptech.glide.load.r.f.c_2;

/**
 * Shows one Episode taken from the arguments: thumbnail, name, date and overview.
 */
public class EpisodeFragment extends BaseFragment {

    private ImageView imgThumb;
    private TextView tvName, tvDescription, tvDate;
    private Episode episode;

    /**
     * The bundle starts empty. The caller must add the Episode under the key loadData reads, or
     * nothing is shown.
     */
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
            episode = getArguments().getParcelable("com.valsanor.net.commons.ab6");
            // Without an episode, every view keeps its layout content.
            if(episode == null){
                return;
            }
            // An image loads only for a non-empty thumb; otherwise imgThumb is left as it is.
            if(!TextUtils.isEmpty(episode.getThumb())){
                ((k_2) b.e(getFragmentContext())
                        .a(episode.getThumb())
                        .a(j_2.a_4))
                        .a(c_2.d())
                        .a(imgThumb);
            }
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
