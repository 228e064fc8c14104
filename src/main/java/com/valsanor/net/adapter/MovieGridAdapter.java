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
 * Grid cells of the home and search screens: poster and title. It shows the caller's own list, so
 * the caller changes the list and calls notifyDataSetChanged.
 */
public class MovieGridAdapter extends BaseAdapter {
    private ArrayList<Movie> mMovies;
    private LayoutInflater inflater;
    private RequestManager glide;

    public MovieGridAdapter(ArrayList<Movie> mMovies, Context context, RequestManager glide) {
        this.mMovies = mMovies;
        this.inflater = LayoutInflater.from(context);
        this.glide = glide;
    }

    @Override
    public int getCount() {
        return mMovies.size();
    }

    @Override
    public Object getItem(int position) {
        return mMovies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_movie_grid, parent, false);
            holder = new ViewHolder();
            holder.imgThumb = convertView.findViewById(R.id.imgThumb);
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Movie movie = mMovies.get(position);
        holder.tvTitle.setText(movie.getTitle());
        if (!TextUtils.isEmpty(movie.getThumb())) {
            glide.load(movie.getThumb())
                    .placeholder(R.drawable.placeholder_poster)
                    .into(holder.imgThumb);
        } else {
            holder.imgThumb.setImageResource(R.drawable.placeholder_poster);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView imgThumb;
        TextView tvTitle;
    }
}
