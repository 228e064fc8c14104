/*
 * Supplies the TV grid of similar titles with each Movie's title and poster URL, which
 * DetailPosterAdapter reads through the two overrides below.
 */
package com.valsanor.net.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.valsanor.net.model.Movie;

import java.util.ArrayList;

/**
 * TV grid of similar titles: poster and title of each.
 */
public class SeeAlsoLandAdapter extends DetailPosterAdapter<Movie> {

    public SeeAlsoLandAdapter(ArrayList<Movie> movies, Context context, RequestManager glide) {
        super(movies, context, glide);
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
