/*
 * Binds a list of seasons to a RecyclerView on phones. Each row is inflated from the shared detail
 * poster layout and shows the season's name, plus its poster through the given Glide manager when
 * a URL exists. A tap reports the row's current adapter position to the OnSeasonClick given to
 * setOnSeasonClick, which may be set at any time after construction. The adapter keeps the
 * caller's list reference and shows it as given.
 */
package com.valsanor.net.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.valsanor.net.R;
import com.valsanor.net.callback.OnSeasonClick;
import com.valsanor.net.model.Season;

import java.util.ArrayList;

/**
 * Phone season grid: poster and name of each season; a tap reports the position.
 */
public class SeasonMobileAdapter extends RecyclerView.Adapter<SeasonMobileAdapter.SeasonHolder> {
    /**
     * May be null; getItemCount then reports zero rows and nothing is bound.
     */
    private ArrayList<Season> seasons;
    private LayoutInflater inflater;
    private RequestManager glide;
    /**
     * Optional; stays null until setOnSeasonClick is called.
     */
    private OnSeasonClick onSeasonClick;

    public SeasonMobileAdapter(ArrayList<Season> seasons, Context context, RequestManager glide) {
        this.seasons = seasons;
        this.inflater = LayoutInflater.from(context);
        this.glide = glide;
    }

    public void setOnSeasonClick(OnSeasonClick onSeasonClick) {
        this.onSeasonClick = onSeasonClick;
    }

    @Override
    public SeasonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SeasonHolder(inflater.inflate(R.layout.item_details_poster, parent, false));
    }

    @Override
    public void onBindViewHolder(final SeasonHolder holder, int position) {
        Season season = seasons.get(position);
        holder.tvName.setText(season.getName());
        // A null or empty URL skips the Glide load, leaving the poster view as it was.
        if (!TextUtils.isEmpty(season.getThumb())) {
            glide.load(season.getThumb()).into(holder.imgThumb);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so one set after binding still
                // receives it; with none set, the tap does nothing.
                if (onSeasonClick != null) {
                    // getAdapterPosition gives the position at tap time, not the one bound, so a
                    // row that moved since binding still reports its current index.
                    onSeasonClick.onItemSeasonsClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return seasons == null ? 0 : seasons.size();
    }

    static class SeasonHolder extends RecyclerView.ViewHolder {
        ImageView imgThumb;
        TextView tvName;

        SeasonHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder here, so binds only set their content.
            imgThumb = (ImageView) itemView.findViewById(R.id.imgThumb);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
        }
    }
}
