/*
 * Gathers everything the outside player needs to start playback: the chosen URL and any cookie,
 * the alternative links, the title's name, year and images, the episode's place within the show,
 * and the position to resume from. The class has only setters, because the values leave the app
 * through Gson serialization, which reads the fields directly.
 */
package com.valsanor.net.model;

import java.util.ArrayList;

/**
 * What the outside One Player app is handed to play: Gson writes it to play.txt, so the field
 * names are the file's keys. type is 0 for a movie and 1 for a show.
 */
public class MediaDataOnePlayer {
    private String movieId;
    private String urlPlay;
    /**
     * Serialized as a nested array of Link objects, so Link's field names become keys in the same
     * file.
     */
    private ArrayList<Link> links;
    private String name;
    private String year;
    /**
     * A plain int, unlike Recent.type, which is a String; nothing here limits it to 0 or 1.
     */
    private int type;
    private String cookie;
    private int currentEpisode;
    private String episode_id;
    private int count_episode;
    private int currentSeason;
    private int count_season;
    private String cover;
    private String thumbnail;
    private long currentDuration;

    public void setMovieId(String movieId) {
        this.movieId = movieId;
    }

    public void setUrlPlay(String urlPlay) {
        this.urlPlay = urlPlay;
    }

    public void setLinks(ArrayList<Link> links) {
        this.links = links;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setCurrentEpisode(int currentEpisode) {
        this.currentEpisode = currentEpisode;
    }

    public void setEpisode_id(String episode_id) {
        this.episode_id = episode_id;
    }

    public void setCount_episode(int count_episode) {
        this.count_episode = count_episode;
    }

    public void setCurrentSeason(int currentSeason) {
        this.currentSeason = currentSeason;
    }

    public void setCount_season(int count_season) {
        this.count_season = count_season;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setCurrentDuration(long currentDuration) {
        this.currentDuration = currentDuration;
    }
}
