package com.valsanor.net.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsanor.net.R;
import com.valsanor.net.model.Movie;

import java.util.ArrayList;

/**
 * Rows of the suggestion list under the search field: the title of each suggestion. It shows the
 * caller's own list.
 */
public class SearchSuggestAdapter extends BaseAdapter {
    private ArrayList<Movie> mMovies;
    private LayoutInflater inflater;

    public SearchSuggestAdapter(ArrayList<Movie> mMovies, Context context) {
        this.mMovies = mMovies;
        this.inflater = LayoutInflater.from(context);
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_suggest, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvName)).setText(mMovies.get(position).getTitle());
        return convertView;
    }
}
