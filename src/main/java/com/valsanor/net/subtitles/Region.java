package com.valsanor.net.subtitles;

/**
 * The screen region of a subtitle cue. Caption holds it; nothing reads its parts yet.
 */
public class Region {
}
