package com.valsanor.net.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.valsanor.net.R;
import com.valsanor.net.model.Movie;

import java.util.ArrayList;

/**
 * TV grid of similar titles: poster and title of each.
 */
public class SeeAlsoLandAdapter extends BaseAdapter {
    private ArrayList<Movie> movies;
    private LayoutInflater inflater;
    private RequestManager glide;

    public SeeAlsoLandAdapter(ArrayList<Movie> movies, Context context, RequestManager glide) {
        this.movies = movies;
        this.inflater = LayoutInflater.from(context);
        this.glide = glide;
    }

    @Override
    public int getCount() {
        return movies == null ? 0 : movies.size();
    }

    @Override
    public Object getItem(int position) {
        return movies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_details_poster, parent, false);
        }
        Movie movie = movies.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(movie.getTitle());
        if (!TextUtils.isEmpty(movie.getThumb())) {
            glide.load(movie.getThumb()).into((ImageView) convertView.findViewById(R.id.imgThumb));
        }
        return convertView;
    }
}
