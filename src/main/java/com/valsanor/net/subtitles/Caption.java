/*
 * Holds one subtitle cue: its start and end times, text, style and region.
 */
package com.valsanor.net.subtitles;

public class Caption {

    public Time start;
    public int timeStart;
    public Time end;
    public int timeEnd;
    public String content = "";
    public Style style;
    public Region region;
}
