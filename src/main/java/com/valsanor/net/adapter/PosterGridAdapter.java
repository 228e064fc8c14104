package com.valsanor.net.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.valsanor.net.R;
import com.valsanor.net.commons.Constants;
import com.valsanor.net.commons.TinDB;

import java.util.ArrayList;

/**
 * Grid cells of poster and title (item_movie_grid). It shows the caller's own list, so the caller
 * changes the list and calls notifyDataSetChanged. Subclasses give each item's title and poster.
 */
abstract class PosterGridAdapter<T> extends ItemsAdapter<T> {
    RequestManager glide;

    PosterGridAdapter(ArrayList<T> items, Context context, RequestManager glide) {
        super(items, context);
        this.glide = glide;
    }

    abstract String getTitle(T item);

    abstract String getThumb(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_movie_grid, parent, false);
            holder = new ViewHolder();
            holder.imgThumb = convertView.findViewById(R.id.imgThumb);
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            applySettings(holder.imgThumb, holder.tvTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        T item = items.get(position);
        holder.tvTitle.setText(getTitle(item));
        loadPoster(glide, getThumb(item), holder.imgThumb);
        return convertView;
    }

    /**
     * The settings on a new cell: the poster 3/4, 4/4 or 5/4 of its height for the Small, Normal
     * or Large poster size, and the poster or the title line hidden.
     */
    static void applySettings(View imgThumb, View tvTitle) {
        TinDB tinDb = new TinDB(imgThumb.getContext());
        imgThumb.getLayoutParams().height = imgThumb.getLayoutParams().height * (3 + tinDb.getInt(Constants.MEDIA_POSTER_SIZE, 1)) / 4;
        imgThumb.setVisibility(tinDb.getBoolean(Constants.HIDE_POSTER) ? View.GONE : View.VISIBLE);
        tvTitle.setVisibility(tinDb.getBoolean(Constants.HIDE_TITLE_AND_YEAR) ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads the poster, with the placeholder while it loads or when there is none.
     */
    static void loadPoster(RequestManager glide, String thumb, ImageView imgThumb) {
        if (!TextUtils.isEmpty(thumb)) {
            glide.load(thumb)
                    .placeholder(R.drawable.placeholder_poster)
                    .into(imgThumb);
        } else {
            imgThumb.setImageResource(R.drawable.placeholder_poster);
        }
    }

    private static class ViewHolder {
        ImageView imgThumb;
        TextView tvTitle;
    }
}
