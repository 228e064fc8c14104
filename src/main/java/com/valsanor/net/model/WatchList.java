/*
 * Holds one bookmarked item at any level, from a whole movie or show down to a single season or
 * episode, with the text and images needed to list it. season_number and episode_number stay 0
 * unless set, and the bean does no checking of its own.
 */
package com.valsanor.net.model;

/**
 * A bookmarked movie, show, season or episode. tmdb_type is "movie" or another type; trakt_type
 * is one of Constants.TRAKT_*.
 */
public class WatchList {
    /**
     * A String id, unlike the long ids of Favorites and History, so it holds whatever text the
     * caller stores.
     */
    private String mMovieId;
    private String name;
    private String thumb;
    private String year;
    private String info;
    private String cover;
    private int season_number;
    private int episode_number;
    private String tmdb_type;
    /**
     * There is no getter for this field in the class, so it can only be read back through
     * serialization or reflection.
     */
    private int trakt_type;

    public String getmMovieId() {
        return mMovieId;
    }

    public void setmMovieId(String mMovieId) {
        this.mMovieId = mMovieId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getSeason_number() {
        return season_number;
    }

    public void setSeason_number(int season_number) {
        this.season_number = season_number;
    }

    public int getEpisode_number() {
        return episode_number;
    }

    public void setEpisode_number(int episode_number) {
        this.episode_number = episode_number;
    }

    public String getTmdb_type() {
        return tmdb_type;
    }

    public void setTmdb_type(String tmdb_type) {
        this.tmdb_type = tmdb_type;
    }

    public void setTrakt_type(int trakt_type) {
        this.trakt_type = trakt_type;
    }
}
