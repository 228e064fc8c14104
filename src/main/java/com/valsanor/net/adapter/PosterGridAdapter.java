package com.valsanor.net.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.valsanor.net.R;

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
