/*
 * Holds the fields that movies and series share. The JSON mapper fills name, rating and
 * category_id, and subclasses set id, cover and added through their own mappings. favorite is
 * never read from JSON; the app sets it.
 */
package com.garvevo.iptvplayer.xtream;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What movies and series share. added is in milliseconds (the server sends seconds).
 */
public abstract class Vod {
    protected int id;
    @JsonProperty("name")
    private String name;
    protected String cover;
    @JsonProperty("rating")
    private String rating;
    @JsonProperty("category_id")
    private String categoryId;
    protected long added;
    /**
     * Not mapped from the server, so it is false until setFavorite is called.
     */
    private boolean favorite;

    /**
     * Server time in seconds as text or number to milliseconds; anything unreadable gives 0.
     */
    static long toMillis(String seconds) {
        try {
            // trim allows surrounding spaces: " 12 " gives 12000. A null value throws
            // NullPointerException, and "1.5" throws NumberFormatException; both are caught and
            // give 0.
            return Long.parseLong(seconds.trim()) * 1000;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getRating() {
        return rating;
    }

    /**
     * True for a rating that reads as a number above 0.
     */
    public boolean hasRating() {
        try {
            // parseFloat(null) and non-numeric text throw and give false. "0" and "NaN" compare
            // false, and "4.5" gives true.
            return Float.parseFloat(rating) > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public String getCategoryId() {
        return categoryId;
    }

    public long getAdded() {
        return added;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
