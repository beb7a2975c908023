/*
 * Implements OnEpgFocusChangeListener with a mode and an owner that are set at construction and
 * never reassigned.
 */
package app.iptv.ui;

import listener.OnEpgFocusChangeListener;

/**
 * Focus listener of the guide's EpgGridViews. Mode 0: owner is the EpgController that built the
 * grid; the grid reaches the guide screen through it.
 */
public final class EpgFocusHandler implements OnEpgFocusChangeListener {
    public final int mode;
    public final Object owner;

    public EpgFocusHandler(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }
}
