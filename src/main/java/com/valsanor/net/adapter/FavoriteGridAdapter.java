package com.valsanor.net.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.valsanor.net.model.Favorites;

import java.util.ArrayList;

/**
 * Grid cells of the favourites screen: poster and title. It shows the caller's own list, so the
 * caller changes the list and calls notifyDataSetChanged.
 */
public class FavoriteGridAdapter extends PosterGridAdapter<Favorites> {

    public FavoriteGridAdapter(ArrayList<Favorites> favorites, Context context, RequestManager glide) {
        super(favorites, context, glide);
    }

    @Override
    String getTitle(Favorites favorite) {
        return favorite.getTitle();
    }

    @Override
    String getThumb(Favorites favorite) {
        return favorite.getmThumb();
    }
}
