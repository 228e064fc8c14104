/*
 * Binds each CalendarData to an item_calendar row. The show's title, overview and poster come from
 * the entry's Movie, and the season, episode, episode title and air date come from the entry
 * itself. Rows are recycled with a ViewHolder kept in the view's tag. Posters go through
 * PosterGridAdapter.loadPoster, so an entry without a thumbnail gets the same placeholder as the
 * poster grids.
 */
package com.valsanor.net.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.valsanor.net.R;
import com.valsanor.net.model.CalendarData;
import com.valsanor.net.model.Movie;

import java.util.ArrayList;

/**
 * Rows of the calendar: the show's poster and title, the airing episode, its air date and the
 * show's overview. It shows the caller's own list, so the caller changes the list and calls
 * notifyDataSetChanged.
 */
public class CalendarGridAdapter extends ItemsAdapter<CalendarData> {
    /**
     * The context is kept for formatting the episode line.
     */
    private Context context;
    private RequestManager glide;

    public CalendarGridAdapter(ArrayList<CalendarData> datas, Context context, RequestManager glide) {
        super(datas, context);
        this.context = context;
        this.glide = glide;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled one is supplied, and its holder saves the view
        // lookups on later binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_calendar, parent, false);
            holder = new ViewHolder();
            holder.imgThumb = convertView.findViewById(R.id.imgThumb);
            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            holder.tvEpisode = convertView.findViewById(R.id.tvEpisode);
            holder.tvTime = convertView.findViewById(R.id.tvTime);
            holder.tvOverview = convertView.findViewById(R.id.tvOverview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CalendarData data = items.get(position);
        // getMovies must not return null, because every show field is read from it.
        Movie movie = data.getMovies();
        holder.tvTitle.setText(movie.getTitle());
        // The calendar_episode string gets the season, the episode number and the episode title,
        // in that order.
        holder.tvEpisode.setText(context.getString(R.string.calendar_episode, data.getSeason(), data.getEpisode(),
                data.getEpisodeTitle()));
        holder.tvTime.setText(data.getTime());
        holder.tvOverview.setText(movie.getOverview());
        // Every bind sets an image, either the poster or the placeholder, so a recycled row never
        // keeps an earlier show's poster.
        PosterGridAdapter.loadPoster(glide, movie.getThumb(), holder.imgThumb);
        return convertView;
    }

    /**
     * Holds one row's views so that findViewById runs only when the row is inflated.
     */
    private static class ViewHolder {
        ImageView imgThumb;
        TextView tvTitle;
        TextView tvEpisode;
        TextView tvTime;
        TextView tvOverview;
    }
}
