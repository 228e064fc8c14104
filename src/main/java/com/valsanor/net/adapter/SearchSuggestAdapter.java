package com.valsanor.net.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsanor.net.R;
import com.valsanor.net.model.Movie;

import java.util.ArrayList;

/**
 * Rows of the suggestion list under the search field: the title of each suggestion. It shows the
 * caller's own list.
 */
public class SearchSuggestAdapter extends ItemsAdapter<Movie> {

    public SearchSuggestAdapter(ArrayList<Movie> mMovies, Context context) {
        super(mMovies, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_suggest, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvName)).setText(items.get(position).getTitle());
        return convertView;
    }
}
