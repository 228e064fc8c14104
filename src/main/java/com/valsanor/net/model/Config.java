/*
 * Holds the remote config as parsed by Gson, which matches JSON keys to these field names and sets
 * the fields by reflection. A key missing from the JSON leaves a String null and a boolean false.
 * Getters exist here only for the update fields except update_version, the two uninstall fields
 * and the two collection fields. The rest can only be set.
 */
package com.valsanor.net.model;

/**
 * The app's remote config. Gson fills it from the config JSON, whose keys are the field names.
 */
public class Config {
    /**
     * Gson writes fields directly, so these fields fill from the JSON whether or not a setter is
     * ever called.
     */
    private String content_not_support_audio;
    private String link_not_audio;
    /**
     * Both update flags are false when the JSON lacks them.
     */
    private boolean update_isforce;
    private boolean update_isapk;
    private String update_title;
    private String update_content;
    /**
     * Kept as text; comparing it with a numeric build needs parsing first.
     */
    private String update_build;
    private String update_version;
    private String update_link;
    private String update_link_android4;
    /**
     * A package name paired with a text, both read through getters.
     */
    private String pkg_uninstall;
    private String pkg_uninstall_content;
    private String tmdb_key;
    /**
     * Player install values: a flag and strings, all setter-only here.
     */
    private boolean enable_install_player;
    private String title_player;
    private String description_player;
    /**
     * Constants holds TinDB keys with the same names for link_download_player, package_name_player
     * and site_cookie; this class stores nothing in TinDB itself.
     */
    private String link_download_player;
    private String package_name_player;
    private String oneplayer_version_build;
    private String op_user_agent;
    private String mixdrop_config;
    private String mixdrop_domain;
    private String site_cookie;
    /**
     * Constants also holds the matching TinDB keys CONFIG_COLLECTION_TV and
     * CONFIG_COLLECTION_MOVIE for these two values.
     */
    private String collection_tv;
    private String collection_movie;

    /**
     * The setters do no checks, so null or empty values pass through as given.
     */
    public void setContent_not_support_audio(String content_not_support_audio) {
        this.content_not_support_audio = content_not_support_audio;
    }

    public void setLink_not_audio(String link_not_audio) {
        this.link_not_audio = link_not_audio;
    }

    public boolean isUpdate_isforce() {
        return update_isforce;
    }

    public void setUpdate_isforce(boolean update_isforce) {
        this.update_isforce = update_isforce;
    }

    public boolean isUpdate_isapk() {
        return update_isapk;
    }

    public void setUpdate_isapk(boolean update_isapk) {
        this.update_isapk = update_isapk;
    }

    public String getUpdate_title() {
        return update_title;
    }

    public void setUpdate_title(String update_title) {
        this.update_title = update_title;
    }

    public String getUpdate_content() {
        return update_content;
    }

    public void setUpdate_content(String update_content) {
        this.update_content = update_content;
    }

    public String getUpdate_build() {
        return update_build;
    }

    public void setUpdate_build(String update_build) {
        this.update_build = update_build;
    }

    public void setUpdate_version(String update_version) {
        this.update_version = update_version;
    }

    public String getUpdate_link() {
        return update_link;
    }

    public void setUpdate_link(String update_link) {
        this.update_link = update_link;
    }

    public String getUpdate_link_android4() {
        return update_link_android4;
    }

    public void setUpdate_link_android4(String update_link_android4) {
        this.update_link_android4 = update_link_android4;
    }

    public String getPkg_uninstall() {
        return pkg_uninstall;
    }

    public void setPkg_uninstall(String pkg_uninstall) {
        this.pkg_uninstall = pkg_uninstall;
    }

    public String getPkg_uninstall_content() {
        return pkg_uninstall_content;
    }

    public void setPkg_uninstall_content(String pkg_uninstall_content) {
        this.pkg_uninstall_content = pkg_uninstall_content;
    }

    public void setTmdb_key(String tmdb_key) {
        this.tmdb_key = tmdb_key;
    }

    public void setEnable_install_player(boolean enable_install_player) {
        this.enable_install_player = enable_install_player;
    }

    public void setTitle_player(String title_player) {
        this.title_player = title_player;
    }

    public void setDescription_player(String description_player) {
        this.description_player = description_player;
    }

    public void setLink_download_player(String link_download_player) {
        this.link_download_player = link_download_player;
    }

    public void setPackage_name_player(String package_name_player) {
        this.package_name_player = package_name_player;
    }

    public void setOneplayer_version_build(String oneplayer_version_build) {
        this.oneplayer_version_build = oneplayer_version_build;
    }

    public void setOp_user_agent(String op_user_agent) {
        this.op_user_agent = op_user_agent;
    }

    public void setMixdrop_config(String mixdrop_config) {
        this.mixdrop_config = mixdrop_config;
    }

    public void setMixdrop_domain(String mixdrop_domain) {
        this.mixdrop_domain = mixdrop_domain;
    }

    public void setSite_cookie(String site_cookie) {
        this.site_cookie = site_cookie;
    }

    public String getCollection_tv() {
        return collection_tv;
    }

    public void setCollection_tv(String collection_tv) {
        this.collection_tv = collection_tv;
    }

    public String getCollection_movie() {
        return collection_movie;
    }

    public void setCollection_movie(String collection_movie) {
        this.collection_movie = collection_movie;
    }
}
