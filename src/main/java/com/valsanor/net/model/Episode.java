/*
 * Holds one episode's details and carries it between Android components as a Parcelable. The
 * Parcel constructor reads fields in exactly the order and types that writeToParcel writes them,
 * so the two must change together. thumb starts as "" rather than null, and both image getters
 * return "" instead of a URL when the path is null or empty, so views only need to test for an
 * empty string.
 */
package com.valsanor.net.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One episode of a season. Thumb holds the TMDB still path, which may be ""; getThumb (phone) and
 * getThumbTV (TV) give the full image URL, or "" when there is no path.
 */
public class Episode implements Parcelable {
    private int id;
    private String name;
    /**
     * Defaults to "" so an Episode built with the no-argument constructor yields "" from both
     * image getters; setThumb can still store null, which the getters treat the same way.
     */
    private String thumb = "";
    private String overview;
    private String date;
    private int episode_number;
    private int season_number;
    private boolean history;

    public Episode() {
    }

    /**
     * Reads id, name, thumb, overview, date, the two numbers and then history as a byte, matching
     * writeToParcel step for step; a new field must go in at the same position in both.
     */
    protected Episode(Parcel in) {
        id = in.readInt();
        name = in.readString();
        thumb = in.readString();
        overview = in.readString();
        date = in.readString();
        episode_number = in.readInt();
        season_number = in.readInt();
        // history was written as 1 or 0, and any non-zero byte reads back as true.
        history = in.readByte() != 0;
    }

    /**
     * Lets the platform rebuild single Episode objects and arrays from a Parcel, for example when
     * episodes travel in an Intent extra.
     */
    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return TextUtils.isEmpty(thumb) ? "" : "http://image.tmdb.org/t/p/w300" + thumb;
    }

    public String getThumbTV() {
        // Same as getThumb but with the 780-pixel width used on TV screens.
        return TextUtils.isEmpty(thumb) ? "" : "http://image.tmdb.org/t/p/w780" + thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getEpisode_number() {
        return episode_number;
    }

    public void setEpisode_number(int episode_number) {
        this.episode_number = episode_number;
    }

    public int getSeason_number() {
        return season_number;
    }

    public void setSeason_number(int season_number) {
        this.season_number = season_number;
    }

    public boolean isHistory() {
        return history;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(thumb);
        dest.writeString(overview);
        dest.writeString(date);
        dest.writeInt(episode_number);
        dest.writeInt(season_number);
        // history goes out as a single byte, 1 for true and 0 for false, which the Parcel
        // constructor turns back into a boolean.
        dest.writeByte((byte) (history ? 1 : 0));
    }
}
