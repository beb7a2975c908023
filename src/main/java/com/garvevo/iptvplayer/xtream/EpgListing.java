/*
 * Holds one EPG entry. Every field is final and set once by the constructor. Only title,
 * description, start and end can be read back; the other values are stored without getters. Both
 * text and millisecond forms of the times are passed in, so callers must keep them consistent.
 */
package com.garvevo.iptvplayer.xtream;

/**
 * One programme of a channel's EPG. Start and end are in milliseconds.
 */
public class EpgListing {
    private final String id;
    private final String epgId;
    private final String title;
    private final String startText;
    private final String endText;
    private final String description;
    private final String channelId;
    private final long start;
    private final long end;
    private final boolean hasArchive;

    /**
     * The arguments come in this order: the two text times before description and channel id, then
     * the numeric start and end.
     */
    public EpgListing(String id, String epgId, String title, String startText, String endText, String description, String channelId, long start, long end, boolean hasArchive) {
        this.id = id;
        this.epgId = epgId;
        this.title = title;
        this.startText = startText;
        this.endText = endText;
        this.description = description;
        this.channelId = channelId;
        this.start = start;
        this.end = end;
        this.hasArchive = hasArchive;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
