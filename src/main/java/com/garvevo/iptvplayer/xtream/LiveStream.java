/*
 * Jackson fills the annotated fields from a get_live_streams entry. favorite, url and playlist are
 * set afterwards by the app. getUrl combines this stream's id with the owning playlist's server
 * and account data, and caches the result.
 */
package com.garvevo.iptvplayer.xtream;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A live TV or radio channel of get_live_streams. Its playable URL is built from the login of
 * the playlist that holds it.
 */
public class LiveStream {
    @JsonProperty("name")
    private String name;
    // "radio_streams" for radio, anything else is live TV.
    @JsonProperty("stream_type")
    private String type;
    @JsonProperty("stream_id")
    private int streamId;
    @JsonProperty("stream_icon")
    private String streamIcon;
    @JsonProperty("epg_channel_id")
    private String epgChannelId;
    @JsonProperty("category_id")
    private String categoryId;
    // 1 when the server keeps an archive for catch-up.
    @JsonProperty("tv_archive")
    private int tvArchive;
    private boolean favorite;
    private String url;
    /**
     * Must be set before getUrl, or the first call throws NullPointerException.
     */
    XtreamPlaylist playlist;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getStreamId() {
        return streamId;
    }

    /**
     * Never null: a missing icon reads as "".
     */
    public String getStreamIcon() {
        return streamIcon == null ? "" : streamIcon;
    }

    public String getEpgChannelId() {
        return epgChannelId;
    }

    public boolean hasEpg() {
        // Both null and empty count as having no EPG id.
        return epgChannelId != null && !epgChannelId.isEmpty();
    }

    public boolean hasArchive() {
        return tvArchive == 1;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Built once for the given format ("" for the plain path, else the extension) and kept until
     * setUrl(null) clears it.
     */
    public String getUrl(String format) {
        // format is used only when the cache is empty. Example: getUrl("ts") and then
        // getUrl("m3u8") both return the ts URL.
        if (url == null) {
            // The playlist's login info must be loaded, with server and user info present.
            ServerInfo serverInfo = playlist.getLoginInfo().getServerInfo();
            UserInfo userInfo = playlist.getLoginInfo().getUserInfo();
            url = XtreamHelper.getLiveStreamUrl(serverInfo.getProtocol(), serverInfo.getUrl(), serverInfo.getPortCalculated(), userInfo.getUsername(), userInfo.getPassword(), streamId, format);
        }
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
