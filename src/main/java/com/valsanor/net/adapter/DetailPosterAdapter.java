/*
 * Changes only the cell layout of PosterGridAdapter. It keeps that class's getTitle and getThumb
 * hooks and its poster settings.
 */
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
 * Poster grids of the TV detail screen: the same items as PosterGridAdapter in the
 * item_details_poster cell (poster and name), no list counting as empty.
 */
abstract class DetailPosterAdapter<T> extends PosterGridAdapter<T> {

    DetailPosterAdapter(ArrayList<T> items, Context context, RequestManager glide) {
        super(items, context, glide);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_details_poster, parent, false);
            // The settings are applied only to a new cell, because applySettings scales the height
            // it reads. Applying them to a recycled cell would compound the scaling: with Large,
            // 200 becomes 250, then 312.
            applySettings(convertView.findViewById(R.id.imgThumb), convertView.findViewById(R.id.tvName));
        }
        T item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(getTitle(item));
        String thumb = getThumb(item);
        // With no thumbnail, nothing is loaded and no placeholder is set, so a recycled cell keeps
        // the image it last showed.
        if (!TextUtils.isEmpty(thumb)) {
            glide.load(thumb).into((ImageView) convertView.findViewById(R.id.imgThumb));
        }
        return convertView;
    }
}
