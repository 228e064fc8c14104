/*
 * Binds similar titles to a RecyclerView on phones, using the same poster layout as the season
 * grid. Each new holder gets the poster settings from PosterGridAdapter.applySettings once. Each
 * bind then sets only the title, and the Glide poster when a URL exists. A tap looks the title up
 * again by its current position and opens its details through Utils.gotoDetail with the stored
 * context.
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
import com.valsanor.net.commons.Utils;
import com.valsanor.net.model.Movie;

import java.util.ArrayList;

/**
 * Phone grid of similar titles: poster and title, as the poster settings say; a tap opens that title's details.
 */
public class SeeAlsoMobileAdapter extends RecyclerView.Adapter<SeeAlsoMobileAdapter.MovieHolder> {
    private ArrayList<Movie> movies;
    /**
     * Kept both for inflating rows and for starting the details screen on a tap.
     */
    private Context context;
    private RequestManager glide;

    public SeeAlsoMobileAdapter(ArrayList<Movie> movies, Context context, RequestManager glide) {
        this.movies = movies;
        this.context = context;
        this.glide = glide;
    }

    @Override
    public MovieHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MovieHolder holder = new MovieHolder(LayoutInflater.from(context).inflate(R.layout.item_details_poster, parent, false));
        // Done at creation rather than in onBindViewHolder, since a recycled holder keeps the
        // views it was set up with.
        PosterGridAdapter.applySettings(holder.imgThumb, holder.tvName);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MovieHolder holder, int position) {
        Movie movie = movies.get(position);
        holder.tvName.setText(movie.getTitle());
        // A null or empty thumb skips the load.
        if (!TextUtils.isEmpty(movie.getThumb())) {
            glide.load(movie.getThumb()).into(holder.imgThumb);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read at tap time, so the title opened is the one now at the row's
                // current position.
                Utils.gotoDetail(context, movies.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return movies == null ? 0 : movies.size();
    }

    static class MovieHolder extends RecyclerView.ViewHolder {
        ImageView imgThumb;
        TextView tvName;

        MovieHolder(View itemView) {
            super(itemView);
            imgThumb = (ImageView) itemView.findViewById(R.id.imgThumb);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
        }
    }
}
