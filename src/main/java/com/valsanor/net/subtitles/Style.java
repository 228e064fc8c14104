package com.valsanor.net.subtitles;

/**
 * The style of a subtitle cue. Caption holds it; nothing reads its parts yet.
 */
public class Style {
}
