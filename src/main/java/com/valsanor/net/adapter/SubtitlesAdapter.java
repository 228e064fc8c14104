package com.valsanor.net.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsanor.net.R;
import com.valsanor.net.model.Subtitles;

import java.util.ArrayList;

/**
 * Rows of the subtitle list: the language, then the subtitle file name.
 */
public class SubtitlesAdapter extends BaseAdapter {
    private ArrayList<Subtitles> subtitles;
    private LayoutInflater inflater;

    public SubtitlesAdapter(ArrayList<Subtitles> subtitles, Context context) {
        this.subtitles = subtitles;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return subtitles == null ? 0 : subtitles.size();
    }

    @Override
    public Object getItem(int position) {
        return subtitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_choice, parent, false);
        }
        Subtitles subtitle = subtitles.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText("[" + subtitle.getCountryName() + "] " + subtitle.getName());
        return convertView;
    }
}
