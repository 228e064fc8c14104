/*
 * Carries a category between screens as a Parcelable. The Parcel constructor reads id, name and
 * the config flag in the same order writeToParcel writes them. Any new field must go into both at
 * the same position, or every later field reads the wrong bytes.
 */
package com.valsanor.net.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A genre or one of the app's own lists. Gson fills id and name from TMDB genres; config marks
 * the app's own lists.
 */
public class Category implements Parcelable {
    private int id;
    private String name;
    private boolean config;

    /**
     * A no-argument constructor Gson can use before it fills the fields.
     */
    public Category() {
    }

    /**
     * Leaves config false, as for a plain genre.
     */
    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    protected Category(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // Any non-zero byte reads as true.
        config = in.readByte() != 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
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

    public boolean isConfig() {
        return config;
    }

    public void setConfig(boolean config) {
        this.config = config;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // The flag is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (config ? 1 : 0));
    }
}
