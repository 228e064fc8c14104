/*
 * Holds one entry of the watched list as a plain bean with no logic. A movie entry needs only the
 * id, title and type; when the type is "tv", the season and episode numbers pick out which episode
 * was watched.
 */
package com.valsanor.net.model;

/**
 * One watched movie, or one watched episode of a show (type "tv" with season and episode).
 */
public class History {
    private long mFilmId;
    private String mTitle;
    private String mType;
    /**
     * Both numbers stay 0 unless set, as for a movie entry.
     */
    private int seasonNumber;
    private int episodeNumber;

    public long getmFilmId() {
        return mFilmId;
    }

    public void setmFilmId(long mFilmId) {
        this.mFilmId = mFilmId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }
}
