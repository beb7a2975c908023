/*
 * Groups episodes under a season number and name. Episodes are kept in the order addEpisode
 * receives them.
 */
package com.garvevo.iptvplayer.xtream;

import java.util.ArrayList;

/**
 * One season of a series from get_series_info, with its episodes in the server's order.
 */
public class SeriesSeason {
    private final int number;
    private final String name;
    private final ArrayList<SeriesEpisode> episodes = new ArrayList<>();

    public SeriesSeason(int number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it show up in the season.
     */
    public ArrayList<SeriesEpisode> getEpisodes() {
        return episodes;
    }

    public void addEpisode(SeriesEpisode episode) {
        episodes.add(episode);
    }
}
