/*
 * Jackson maps category_id and category_name through the no-argument constructor. The stream list
 * is never parsed and starts empty. getLiveStreams returns the list itself, so callers fill the
 * category by adding to it.
 */
package com.garvevo.iptvplayer.xtream;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * A live or radio category and the streams shown in it.
 */
public class LiveCategory {
    @JsonProperty("category_id")
    String id;
    @JsonProperty("category_name")
    private String name;
    private final ArrayList<LiveStream> liveStreams = new ArrayList<>();

    public LiveCategory() {
    }

    public LiveCategory(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<LiveStream> getLiveStreams() {
        return liveStreams;
    }
}
