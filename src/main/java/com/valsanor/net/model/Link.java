/*
 * Describes one playable link: display details such as quality, host, size, codec and colours,
 * plus the URL to play. toString builds the label shown for the link. Gson also serializes it
 * inside the player's link list, so renaming a field changes the key that gets written.
 */
package com.valsanor.net.model;

/**
 * One playable link found for a title. Gson writes it inside MediaDataOnePlayer.links.
 */
public class Link {
    /**
     * mMovieId, mType and thirdparty have setters but no getters, so their values leave this class
     * only through reflection-based serialization such as Gson's.
     */
    private long mMovieId;
    private String mType;
    private String source_label;
    private String size;
    /**
     * A numeric size kept apart from the display text in size; nothing in this class keeps the two
     * in step.
     */
    private double realSize;
    private String quality;
    private String audioCodec;
    private String videoType;
    private String host;
    private String sortData;
    private String infoTwo;
    private int colorCode;
    private String url;
    private int colorTwo;
    private String thirdparty;
    /**
     * Starts as "" and has no setter, so getCookie returns "" unless something fills the field
     * reflectively.
     */
    private String cookie = "";

    public void setmMovieId(long mMovieId) {
        this.mMovieId = mMovieId;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public String getSource_label() {
        return source_label;
    }

    public void setSource_label(String source_label) {
        this.source_label = source_label;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public double getRealSize() {
        return realSize;
    }

    public void setRealSize(double realSize) {
        this.realSize = realSize;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getSortData() {
        return sortData;
    }

    public void setSortData(String sortData) {
        this.sortData = sortData;
    }

    public String getInfoTwo() {
        return infoTwo;
    }

    public void setInfoTwo(String infoTwo) {
        this.infoTwo = infoTwo;
    }

    public int getColorCode() {
        return colorCode;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getColorTwo() {
        return colorTwo;
    }

    public void setColorTwo(int colorTwo) {
        this.colorTwo = colorTwo;
    }

    public void setThirdparty(String thirdparty) {
        this.thirdparty = thirdparty;
    }

    public String getCookie() {
        return cookie;
    }

    /**
     * The title of the link's action dialog, e.g. "1080p - host.example - 1.5Gb".
     */
    @Override
    public String toString() {
        // size is left out when it is null or empty, so quality "720p", host "h" and size "" give
        // "720p - h"; a null quality or host prints as "null".
        return quality + " - " + host + (size == null || size.isEmpty() ? "" : " - " + size);
    }
}
