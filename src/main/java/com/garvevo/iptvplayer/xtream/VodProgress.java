/*
 * Holds a saved playback point as a position in milliseconds and a whole-number percent of the
 * duration. Both are fixed when the object is built.
 */
package com.garvevo.iptvplayer.xtream;

/**
 * How far a movie or episode was played: position in ms and percent of its duration.
 */
public class VodProgress {
    private final long position;
    private final int progress;

    public VodProgress(long position, int progress) {
        this.position = position;
        this.progress = progress;
    }

    public long getPosition() {
        return position;
    }

    public int getProgress() {
        return progress;
    }
}
