/*
 * Records how far a movie, or a single episode of a show, has been played, together with the title
 * details needed to list it again. It is a plain bean: currentDuration against countDuration gives
 * the progress, and the season and episode counters place an episode within the show. Many field
 * names match MediaDataOnePlayer's, though type here is a String.
 */
package com.valsanor.net.model;

/**
 * Viewing progress of a movie, or of one episode of a show. Durations are play positions in
 * milliseconds and start at 0.
 */
public class Recent {
    private String movieId;
    private String name;
    private String thumbnail;
    private String year;
    private String cover;
    private String type;
    private String episode_id;
    /**
     * currentEpisode and currentSeason pair with count_episode and count_season; the bean does not
     * check that the current value stays within the count.
     */
    private int currentEpisode;
    private int count_episode;
    private int currentSeason;
    private int count_season;
    /**
     * Both durations default to 0, so a caller that turns them into a fraction must handle a
     * countDuration of 0. For example, 600000 of 1200000 ms is half played.
     */
    private long currentDuration;
    private long countDuration;

    public String getMovieId() {
        return movieId;
    }

    public void setMovieId(String movieId) {
        this.movieId = movieId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEpisode_id() {
        return episode_id;
    }

    public void setEpisode_id(String episode_id) {
        this.episode_id = episode_id;
    }

    public int getCurrentEpisode() {
        return currentEpisode;
    }

    public void setCurrentEpisode(int currentEpisode) {
        this.currentEpisode = currentEpisode;
    }

    public int getCount_episode() {
        return count_episode;
    }

    public void setCount_episode(int count_episode) {
        this.count_episode = count_episode;
    }

    public int getCurrentSeason() {
        return currentSeason;
    }

    public void setCurrentSeason(int currentSeason) {
        this.currentSeason = currentSeason;
    }

    public int getCount_season() {
        return count_season;
    }

    public void setCount_season(int count_season) {
        this.count_season = count_season;
    }

    public long getCurrentDuration() {
        return currentDuration;
    }

    public void setCurrentDuration(long currentDuration) {
        this.currentDuration = currentDuration;
    }

    public long getCountDuration() {
        return countDuration;
    }

    public void setCountDuration(long countDuration) {
        this.countDuration = countDuration;
    }
}
