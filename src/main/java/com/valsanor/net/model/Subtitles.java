/*
 * Describes one subtitle file that was found: where to fetch it, its display name, its text
 * encoding and language, and a numeric code for the search source that produced it. It is
 * Parcelable so that results can be handed between Android components. The Parcel constructor and
 * writeToParcel must keep the same order (url, name, index, encoding, source, countryName) with
 * matching read and write types.
 */
package com.valsanor.net.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One subtitle file found for a title. source tells where it was found (Constants.OPENSUB_SOURCES).
 */
public class Subtitles implements Parcelable {
    private String url;
    private String name;
    /**
     * A number supplied by whoever builds the result; this class never assigns or interprets it.
     */
    private int index;
    private String encoding;
    /**
     * Stored as a bare int; the bean accepts any value and does not check it against the known
     * sources.
     */
    private int source;
    private String countryName;

    public Subtitles() {
    }

    protected Subtitles(Parcel in) {
        url = in.readString();
        name = in.readString();
        index = in.readInt();
        encoding = in.readString();
        source = in.readInt();
        countryName = in.readString();
    }

    public static final Creator<Subtitles> CREATOR = new Creator<Subtitles>() {
        @Override
        public Subtitles createFromParcel(Parcel in) {
            return new Subtitles(in);
        }

        @Override
        public Subtitles[] newArray(int size) {
            return new Subtitles[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(name);
        dest.writeInt(index);
        dest.writeString(encoding);
        dest.writeInt(source);
        dest.writeString(countryName);
    }
}
