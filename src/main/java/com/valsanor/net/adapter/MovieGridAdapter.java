package com.valsanor.net.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.valsanor.net.model.Movie;

import java.util.ArrayList;

/**
 * Grid cells of the home and search screens: poster and title. It shows the caller's own list, so
 * the caller changes the list and calls notifyDataSetChanged.
 */
public class MovieGridAdapter extends PosterGridAdapter<Movie> {

    public MovieGridAdapter(ArrayList<Movie> mMovies, Context context, RequestManager glide) {
        super(mMovies, context, glide);
    }

    @Override
    String getTitle(Movie movie) {
        return movie.getTitle();
    }

    @Override
    String getThumb(Movie movie) {
        return movie.getThumb();
    }
}
