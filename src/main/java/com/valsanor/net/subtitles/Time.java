package com.valsanor.net.subtitles;

/**
 * A time of a subtitle cue. Caption holds it; nothing reads its parts yet.
 */
public class Time {
}
