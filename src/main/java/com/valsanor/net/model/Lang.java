package com.valsanor.net.model;

/**
 * A subtitle language: its name, ISO 639-1 and ISO 639-2 codes, and whether it is the chosen one.
 */
public class Lang {
    private String title;
    private String code_alpha2;
    private String code_alpha3;
    private boolean active;

    public Lang(String title, String code_alpha2, String code_alpha3) {
        this.title = title;
        this.code_alpha2 = code_alpha2;
        this.code_alpha3 = code_alpha3;
    }

    public String getTitle() {
        return title;
    }

    public String getCode_alpha2() {
        return code_alpha2;
    }

    public String getCode_alpha3() {
        return code_alpha3;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
