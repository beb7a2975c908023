/*
 * Holds one episode as values fixed by the constructor. The url is whatever the caller built and
 * passed in. This class never derives it from id or extension.
 */
package com.garvevo.iptvplayer.xtream;

/**
 * One episode from get_series_info with its playable URL.
 */
public class SeriesEpisode {
    private final int id;
    private final int number;
    private final String title;
    private final String extension;
    private final String releaseDate;
    private final String plot;
    private final String duration;
    private final String backdrop;
    private final String rating;
    private final String url;

    /**
     * Ten arguments, eight of them strings, in field order. A swap among the strings compiles
     * without complaint, for example title with plot or backdrop with url.
     */
    public SeriesEpisode(int id, int number, String title, String extension, String releaseDate, String plot, String duration, String backdrop, String rating, String url) {
        this.id = id;
        this.number = number;
        this.title = title;
        this.extension = extension;
        this.releaseDate = releaseDate;
        this.plot = plot;
        this.duration = duration;
        this.backdrop = backdrop;
        this.rating = rating;
        this.url = url;
    }

    /**
     * The episode id used to play it. It is separate from number, which is its place within the
     * season.
     */
    public int getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public String getExtension() {
        return extension;
    }

    public String getPlot() {
        return plot;
    }

    public String getDuration() {
        return duration;
    }

    public String getBackdrop() {
        return backdrop;
    }

    public String getUrl() {
        return url;
    }
}
