package com.valsanor.net.callback;

/**
 * A tap on a season of the season grid; index is the position in the list as it is shown.
 */
public interface OnSeasonClick {
    void onItemSeasonsClick(int index);
}
