/*
 * Maps the movie-specific keys of a get_vod_streams entry onto fields inherited from Vod, through
 * package-private setters. added is converted with toMillis, so sorting by date compares numbers.
 */
package com.garvevo.iptvplayer.xtream;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A movie of get_vod_streams. Its details (getVodInfo) are fetched when it is first opened.
 */
public class Movie extends Vod {
    @JsonProperty("container_extension")
    private String extension;
    /**
     * Null until the details are fetched; ActionCallback stores them through setVodInfo.
     */
    private MovieInfo vodInfo;
    XtreamPlaylist playlist;

    @JsonProperty("stream_id")
    void setId(int id) {
        this.id = id;
    }

    @JsonProperty("stream_icon")
    void setCover(String cover) {
        this.cover = cover;
    }

    @JsonProperty("added")
    void setAdded(String added) {
        this.added = toMillis(added);
    }

    public String getExtension() {
        return extension;
    }

    /**
     * The URL is rebuilt on every call rather than cached, so it always uses the playlist's
     * current login. playlist must be set first.
     */
    public String getUrl() {
        ServerInfo serverInfo = playlist.getLoginInfo().getServerInfo();
        UserInfo userInfo = playlist.getLoginInfo().getUserInfo();
        return XtreamHelper.getVodUrl(serverInfo.getProtocol(), serverInfo.getUrl(), serverInfo.getPortCalculated(), userInfo.getUsername(), userInfo.getPassword(), id, extension);
    }

    public MovieInfo getVodInfo() {
        return vodInfo;
    }

    public void setVodInfo(MovieInfo vodInfo) {
        this.vodInfo = vodInfo;
    }
}
