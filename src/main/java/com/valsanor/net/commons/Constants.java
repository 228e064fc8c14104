package com.valsanor.net.commons;

/**
 * App-wide constants: TinDB keys, Intent extra keys, the app's own category ids (negative, so
 * they never equal a TMDB genre id), player choices and Trakt bookmark types.
 */
public class Constants {
    // TinDB keys: accounts and tokens
    public static final String TOKEN_TRAKT = "token_trakt";
    public static final String USERNAME_TRAKT = "username_trakt";
    public static final String TOKEN_REAL_DEBRID = "token_real_debrid";
    public static final String TOKEN_TYPE_REAL_DEBRID = "token_type_real_debrid";
    public static final String TOKEN_REFRESH_REAL_DEBRID = "token_refresh_real_debrid";
    public static final String CLIENT_ID_REAL_DEBRID = "client_id_real_debrid";
    public static final String CLIENT_SECRET_REAL_DEBRID = "client_secret_real_debrid";
    public static final String TOKEN_ALL_DEBRID = "token_all_debrid";
    public static final String APIKEY_PREMIUMIZE = "apikey_premiumize";

    // TinDB keys: remote config and link lookup
    public static final String CONFIG_COLLECTION_MOVIE = "config_collection_movie";
    public static final String CONFIG_COLLECTION_TV = "config_collection_tv";
    public static final String ENABLE_CMS = "enable_cms";
    public static final String SITE_COOKIE = "site_cookie";
    public static final String OPENLOAD_DOMAIN = "openload_domain";
    public static final String CAPTCHA_SITE_CF = "captcha_site_cf";
    public static final String PACKAGE_NAME_PLAYER = "package_name_player";
    public static final String LINK_DOWNLOAD_PLAYER = "link_download_player";

    // TinDB keys: settings
    public static final String DEFAULT_TAB = "default_tab";
    public static final String ID_CATE_MOVIE = "id_cate_movie";
    public static final String ID_CATE_TV = "id_cate_tv";
    public static final String NAME_CATE_MOVIE = "name_cate_movie";
    public static final String NAME_CATE_TV = "name_cate_tv";
    public static final String DEFAULT_PLAYER_KEY = "default_player";
    public static final String ACTION_DEFAULT_CLICK_LINK = "action_default_click_link";
    public static final String CONTINUE_ACTION_INDEX = "continue_action_index";
    public static final String MEDIA_POSTER_SIZE = "media_poster_size";
    public static final String NUMBER_LINK_AUTO_PLAY_NEXT_EPISODE = "number_link_auto_play_next_episode";
    public static final String IS_AUTO_PLAY_NEXT_EPISODE = "is_auto_play_next_episode";
    public static final String SHOW_REAL_DEBRID_ONLY = "show_real_debrid_only";
    public static final String SHOW_HINDI = "show_hindi";
    public static final String ADULT = "adult";
    public static final String IS_FORCE_TV_LANDSCAPE = "is_force_tv_landscape";
    public static final String IS_HIDE_SEASON = "is_hide_season";
    public static final String IS_HIDE_EPISODE = "is_hide_episode";
    public static final String HIDE_EPISODE_THUMB = "hide_episode_thumb";
    public static final String HIDE_TITLE_AND_YEAR = "hide_title_and_year";
    public static final String HIDE_POSTER = "hide_poster";
    public static final String AUTO_RUN_SUB = "auto_run_sub";
    public static final String AUTO_BACKUP_WHEN_UPDATE = "auto_backup_when_update";
    public static final String SUBTITLE_COLOR_INDEX = "subtitle_color_index";
    public static final String SUBTITLE_COLOR_CODE = "subtitle_color_code";
    public static final String INDEX_SUBTITLE_SIZE = "index_subtitle_size";
    public static final String INDEX_LANGUAGE = "index_language";
    public static final String INDEX_LANGUAGE_TWO = "index_language_two";
    public static final String COUNTRY_NAME = "country_name";
    public static final String COUNTRY_NAME_TWO = "country_name_two";
    public static final String COUNTRY_CODE_ALPHA2 = "country_code_alpha2";
    public static final String COUNTRY_CODE_ALPHA2_TWO = "country_code_alpha2_two";
    public static final String COUNTRY_CODE_ALPHA3 = "country_code_alpha3";
    public static final String COUNTRY_CODE_ALPHA3_TWO = "country_code_alpha3_two";

    // Intent extra keys of the player screens
    public static final String PLAY_URL = "play_url";
    public static final String DURATION_CURRENT = "duration_current";

    // The app's own home categories
    public static final int CATE_DISCOVER = -1;
    public static final int CATE_TRENDING = -2;
    public static final int CATE_POPULAR = -3;
    public static final int CATE_TOPRATED = -4;
    public static final int CATE_NOWPLAYING_AIR = -5;

    // Default player choices, in the order of the settings dialog
    public static final int INTERNAL_PLAYER = 0;
    public static final int ONE_PLAYER = 1;
    public static final int MX_PLAYER = 2;

    // Trakt_type of the bookmark table
    public static final int TRAKT_MOVIE = 1;
    public static final int TRAKT_TVSHOW = 2;
    public static final int TRAKT_SEASON = 3;
    public static final int TRAKT_EPISODE = 4;

    // Subtitles.source of a subtitle found on OpenSubtitles
    public static final int OPENSUB_SOURCES = 1;
    // Subtitles.source of a subtitle found on Subscene
    public static final int SUBSCENE_SOURCES = 2;

    // How many links must be found before the next episode plays by itself
    public static final String[] numberOfLink = {"5", "10", "15", "20", "30"};

    // Unity Ads game id (the ad SDK is a stand-in)
    public static final String UNTKEY = "UNITY_GAME_ID_PLACEHOLDER";
}
