/*
 * Holds one season of a show and passes it between Android components as a Parcelable. The Parcel
 * constructor reads id, name, thumb, year and number in the same order and types that
 * writeToParcel writes them, so any new field must go in at the same place in both. Unlike
 * Episode, the id here is a long, read and written with the long methods.
 */
package com.valsanor.net.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One season of a show. Thumb holds the TMDB poster path; getThumb gives the full image URL, or
 * "" when no path was set.
 */
public class Season implements Parcelable {
    private long id;
    private String name;
    private String thumb = "";
    private String year;
    private int number;

    public Season() {
    }

    protected Season(Parcel in) {
        id = in.readLong();
        name = in.readString();
        thumb = in.readString();
        year = in.readString();
        number = in.readInt();
    }

    public static final Creator<Season> CREATOR = new Creator<Season>() {
        @Override
        public Season createFromParcel(Parcel in) {
            return new Season(in);
        }

        @Override
        public Season[] newArray(int size) {
            return new Season[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        // Uses the 780-pixel width; a null or empty path gives "" rather than a bare base URL.
        return TextUtils.isEmpty(thumb) ? "" : "http://image.tmdb.org/t/p/w780" + thumb;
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

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(thumb);
        dest.writeString(year);
        dest.writeInt(number);
    }
}
