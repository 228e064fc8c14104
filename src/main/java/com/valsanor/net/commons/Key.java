/*
 * Groups 21 public static final String constants, each the package-name prefix followed by a short
 * code. All values differ from one another, so no two constants can be confused when compared or
 * looked up.
 */
package com.valsanor.net.commons;

public class Key {
    public static final String MOVIE_ID = "com.valsanor.net.commons.aa1";
    public static final String MOVIE_TITLE = "com.valsanor.net.commons.aa2";
    public static final String MOVIE_TYPE = "com.valsanor.net.commons.aa3";
    public static final String MOVIE_THUMB = "com.valsanor.net.commons.aa4";
    public static final String MOVIE_COVER = "com.valsanor.net.commons.aa5";
    public static final String MOVIE_DESCRIPTION = "com.valsanor.net.commons.aa6";
    public static final String MOVIE_IMDB = "com.valsanor.net.commons.aa7";
    public static final String MOVIE_DATE = "com.valsanor.net.commons.aa8";
    public static final String MOVIE_CATEGORY = "com.valsanor.net.commons.aa9";
    /**
     * The codes do not follow field order: MOVIE_VOTE is ab1 and MOVIE_EPISODE ab3. A new constant
     * must therefore be checked against every existing code, not only the last one.
     */
    public static final String MOVIE_EPISODE = "com.valsanor.net.commons.ab3";
    public static final String MOVIE_SEASON = "com.valsanor.net.commons.ab2";
    public static final String MOVIE_VOTE = "com.valsanor.net.commons.ab1";
    public static final String POSITION_SELECT = "com.valsanor.net.commons.ab4";
    /**
     * The ac group is out of order too: MOVIE_PLAY_URL takes ac3, while the two constants below
     * take ac1 and ac2.
     */
    public static final String MOVIE_PLAY_URL = "com.valsanor.net.commons.ac3";
    public static final String MOVIE_SUB_LIST = "com.valsanor.net.commons.ac1";
    public static final String MOVIE_SUB_ENCODE = "com.valsanor.net.commons.ac2";
    public static final String SEASON_THUMB = "com.valsanor.net.commons.ab5";
    public static final String EPISODE = "com.valsanor.net.commons.ab6";
    public static final String NEXT_EPISODE = "com.valsanor.net.commons.ab7";
    public static final String SEASON = "com.valsanor.net.commons.ab8";
    public static final String MOVIE_SUB = "com.valsanor.net.commons.ab9";

}
