package com.valsanor.net.task;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves a supervideo, oogly or abcvideo embed page the same way as GetLinkMixDrop; these pages
 * set up their player with sources [{file:"http..."}], and the first such file is the stream.
 */
public class GetLinkABC extends GetLinkMixDrop {
    private static final Pattern SOURCE = Pattern.compile("file\\s*:\\s*\"(http[^\"]+)\"");

    @Override
    protected String find(String page) {
        Matcher matcher = SOURCE.matcher(unpack(page));
        return matcher.find() ? matcher.group(1) : null;
    }
}
