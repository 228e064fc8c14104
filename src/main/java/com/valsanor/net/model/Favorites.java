package com.valsanor.net.model;

import android.text.TextUtils;

/**
 * A favourite movie or show. mThumb holds the TMDB poster path; getmThumb gives the full image
 * URL, or "" when no path was set.
 */
public class Favorites {
    private long tmdbId;
    private String mType;
    private String title;
    private int year;
    private String mThumb;

    public long getTmdbId() {
        return tmdbId;
    }

    public void setTmdbId(long tmdbId) {
        this.tmdbId = tmdbId;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getmThumb() {
        return TextUtils.isEmpty(mThumb) ? "" : "http://image.tmdb.org/t/p/w342" + mThumb;
    }

    public void setmThumb(String mThumb) {
        this.mThumb = mThumb;
    }
}
