/*
 * Maps one get_series entry onto the fields shared with movies and adds the series' own details.
 * The package-private setters exist for the JSON mapper: they rename series_id and cover onto
 * Vod's protected fields, and they turn last_modified into Vod's added time. The season list is
 * not in that JSON. It stays null until setSeasons is called with the result of a later lookup.
 */
package com.garvevo.iptvplayer.xtream;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

/**
 * A series of get_series. Its seasons (getSeasons) are fetched when it is first opened; the
 * "added" date of a series is its last_modified.
 */
public class Series extends Vod {
    @JsonProperty("plot")
    private String plot;
    @JsonProperty("cast")
    private String cast;
    @JsonProperty("director")
    private String director;
    @JsonProperty("genre")
    private String genre;
    @JsonProperty("releaseDate")
    @JsonAlias({"releasedate", "release_date"})
    private String releaseDate;
    @JsonProperty("youtube_trailer")
    private String youtubeTrailer;
    private String backdrop;
    /**
     * Null until setSeasons runs, so callers must check it before listing episodes.
     */
    private List<SeriesSeason> seasons;

    @JsonProperty("series_id")
    void setId(int id) {
        this.id = id;
    }

    @JsonProperty("cover")
    void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Seconds become milliseconds through toMillis: "120" gives 120000, and an unreadable or
     * missing value gives 0, which then counts as the oldest possible update.
     */
    @JsonProperty("last_modified")
    void setLastModified(String lastModified) {
        this.added = toMillis(lastModified);
    }

    /**
     * backdrop_path is a list of images (some servers send one string); the first one is kept.
     */
    @JsonProperty("backdrop_path")
    void setBackdrop(JsonNode backdropPath) {
        // For an array the first element is taken; JsonNode.get(0) on an empty array returns null,
        // which the next line turns into a null backdrop. A plain text node is used as it is.
        JsonNode first = backdropPath.isArray() ? backdropPath.get(0) : backdropPath;
        backdrop = first == null || first.isNull() ? null : first.asText();
    }

    /**
     * Returns the same millisecond value as getAdded, under the name the server gives the field.
     */
    public long getLastModified() {
        return added;
    }

    public String getPlot() {
        return plot;
    }

    public String getCast() {
        return cast;
    }

    public String getDirector() {
        return director;
    }

    public String getGenre() {
        return genre;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getYoutubeTrailer() {
        return youtubeTrailer;
    }

    public String getBackdrop() {
        return backdrop;
    }

    public List<SeriesSeason> getSeasons() {
        return seasons;
    }

    public void setSeasons(List<SeriesSeason> seasons) {
        this.seasons = seasons;
    }
}
