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
import com.valsanor.net.model.Season;

import java.util.ArrayList;

/**
 * TV season grid: poster and name of each season.
 */
public class SeasonGridAdapter extends BaseAdapter {
    private ArrayList<Season> seasons;
    private LayoutInflater inflater;
    private RequestManager glide;

    public SeasonGridAdapter(ArrayList<Season> seasons, Context context, RequestManager glide) {
        this.seasons = seasons;
        this.inflater = LayoutInflater.from(context);
        this.glide = glide;
    }

    @Override
    public int getCount() {
        return seasons == null ? 0 : seasons.size();
    }

    @Override
    public Object getItem(int position) {
        return seasons.get(position);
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
        Season season = seasons.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(season.getName());
        if (!TextUtils.isEmpty(season.getThumb())) {
            glide.load(season.getThumb()).into((ImageView) convertView.findViewById(R.id.imgThumb));
        }
        return convertView;
    }
}
