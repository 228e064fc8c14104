package com.valsanor.net.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * One title of a list. Gson fills it from TMDB results, where a movie has "title" and a show
 * "name". Thumb and cover hold TMDB image paths; the getters give the full image URL, or "" when
 * no path was set.
 */
public class Movie {
    private long id;
    @SerializedName(value = "title", alternate = {"name"})
    private String title;
    private String media_type;
    private String type;
    private String overview = "";
    private String year = "";
    private String thumb = "";
    private String cover = "";
    private boolean history;
    private boolean favorite;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMedia_type() {
        return media_type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getThumb() {
        return TextUtils.isEmpty(thumb) ? "" : "http://image.tmdb.org/t/p/w342" + thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getCover() {
        return TextUtils.isEmpty(cover) ? "" : "http://image.tmdb.org/t/p/w780" + cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isHistory() {
        return history;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
