/*
 * Feeds hand-built player pages to two embed resolvers and checks the stream URL each find
 * returns, and that MixDrop gives null for a page without a player script.
 */
package com.valsanor.net.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;

/**
 * The embed resolvers find the stream in the player script of the page, packed or not.
 */
public class EmbedPageTest {

    @Test
    public void mixdropStreamComesFromThePackedScript() {
        // The word list is indexed by base-62 tokens, where digits come first, then a–z from 10
        // and A–Z from 36. So 0 maps to MDCore, a to s-delivery1, b to mxdcontent, c to mp4 and B
        // (37) to v, while tokens with an empty word, such as 9, s and x, are kept as they are.
        String[] words = new String[40];
        Arrays.fill(words, "");
        words[0] = "MDCore";
        words[1] = "wurl";
        words[10] = "s-delivery1";
        words[11] = "mxdcontent";
        words[12] = "mp4";
        words[37] = "v";
        String page = "<html><script>eval(function(p,a,c,k,e,d){return p}('0.1=\"//a.b/B/9.c?s=x\";',62,40,'"
                + String.join("|", words) + "'.split('|'),0,{}))</script></html>";

        assertEquals("//s-delivery1.mxdcontent/v/9.mp4?s=x", new GetLinkMixDrop().find(page));
        assertNull(new GetLinkMixDrop().find("<html><p>File not found</p></html>"));
    }

    @Test
    public void abcStreamIsTheFirstHttpSource() {
        // The image URL is also https, but the expected result is the first sources file.
        String page = "<script>jwplayer(\"vplayer\").setup({sources:[{file:\"https://cdn.example/hls/x/master.m3u8\"}],"
                + "image:\"https://cdn.example/x.jpg\"});</script>";

        assertEquals("https://cdn.example/hls/x/master.m3u8", new GetLinkABC().find(page));
    }
}
