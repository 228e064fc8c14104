/*
 * Supplies the TV season grid with each Season's name and poster URL. DetailPosterAdapter gets the
 * list, context and Glide manager, and reads both values through the two overrides below.
 */
package com.valsanor.net.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.valsanor.net.model.Season;

import java.util.ArrayList;

/**
 * TV season grid: poster and name of each season.
 */
public class SeasonGridAdapter extends DetailPosterAdapter<Season> {

    public SeasonGridAdapter(ArrayList<Season> seasons, Context context, RequestManager glide) {
        super(seasons, context, glide);
    }

    @Override
    String getTitle(Season season) {
        return season.getName();
    }

    @Override
    String getThumb(Season season) {
        return season.getThumb();
    }
}
