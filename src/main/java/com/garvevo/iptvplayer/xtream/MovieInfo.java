/*
 * Holds the details of one movie as ten strings fixed by the constructor. Nothing changes them
 * afterwards, and each getter returns its value exactly as it was passed, null included.
 */
package com.garvevo.iptvplayer.xtream;

/**
 * The details of a movie from get_vod_info.
 */
public class MovieInfo {
    private final String name;
    private final String releaseDate;
    private final String youtubeTrailer;
    private final String director;
    private final String cast;
    private final String plot;
    private final String genre;
    private final String country;
    private final String backdrop;
    private final String duration;

    /**
     * The arguments follow the field order. All ten are strings, so two swapped arguments still
     * compile and put the wrong text under a detail.
     */
    public MovieInfo(String name, String releaseDate, String youtubeTrailer, String director, String cast, String plot, String genre, String country, String backdrop, String duration) {
        this.name = name;
        this.releaseDate = releaseDate;
        this.youtubeTrailer = youtubeTrailer;
        this.director = director;
        this.cast = cast;
        this.plot = plot;
        this.genre = genre;
        this.country = country;
        this.backdrop = backdrop;
        this.duration = duration;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getYoutubeTrailer() {
        return youtubeTrailer;
    }

    public String getDirector() {
        return director;
    }

    public String getCast() {
        return cast;
    }

    public String getPlot() {
        return plot;
    }

    public String getGenre() {
        return genre;
    }

    public String getBackdrop() {
        return backdrop;
    }

    public String getDuration() {
        return duration;
    }
}
