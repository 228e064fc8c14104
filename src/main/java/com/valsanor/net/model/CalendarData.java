/*
 * Holds one calendar entry as plain fields with getters and setters: the show, the air time as
 * text, the season and episode numbers, and the episode's title.
 */
package com.valsanor.net.model;

/**
 * One row of the calendar: the show, the air time and the episode that airs.
 */
public class CalendarData {
    /**
     * A single Movie despite the plural name: the show the episode belongs to.
     */
    private Movie movies;
    private String time;
    /**
     * Episode and season stay 0 until set; the strings stay null.
     */
    private int episode;
    private int season;
    private String episodeTitle;

    public Movie getMovies() {
        return movies;
    }

    public void setMovies(Movie movies) {
        this.movies = movies;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }
}
