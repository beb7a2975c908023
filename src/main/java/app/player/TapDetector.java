/*
 * Decides what a tap on the video does from armed and the controls' visibility. This method only
 * reads armed; the touch handling sets it before calling onTap.
 */
package app.player;

import android.view.View;

import app.iptv.ui.BasePlayerActivity;

/**
 * Taps on the picture (ViewTouchListener): armed is set when this tap came within 300 ms of the
 * last one. A single tap shows or hides the controls; a double tap plays or pauses.
 */
public final class TapDetector {
    public final BasePlayerActivity owner;
    public long lastTapTime;
    public boolean armed;

    public TapDetector(BasePlayerActivity owner) {
        this.owner = owner;
    }

    public void onTap() {
        if (armed) {
            // Flipping playWhenReady plays or pauses without seeking.
            owner.player.setPlayWhenReady(!owner.player.getPlayWhenReady());
        } else if (owner.controlsView.getVisibility() == View.VISIBLE) {
            owner.hideControls.run();
        } else {
            // Hidden controls are shown by resetting the hide timer, which also starts their
            // countdown.
            owner.resetHideTimer();
        }
    }
}
