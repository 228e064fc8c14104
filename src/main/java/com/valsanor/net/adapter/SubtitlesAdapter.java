/*
 * Fills each row of a subtitle choice list, reusing the recycled row when the list offers one. The
 * items and inflater come from ItemsAdapter.
 */
package com.valsanor.net.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsanor.net.R;
import com.valsanor.net.model.Subtitles;

import java.util.ArrayList;

/**
 * Rows of the subtitle list: the language, then the subtitle file name.
 */
public class SubtitlesAdapter extends ItemsAdapter<Subtitles> {

    public SubtitlesAdapter(ArrayList<Subtitles> subtitles, Context context) {
        super(subtitles, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_choice, parent, false);
        }
        Subtitles subtitle = items.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText("[" + subtitle.getCountryName() + "] " + subtitle.getName());
        return convertView;
    }
}
