/*
 * Forwards touches either to a player activity or to a tap detector, chosen by mode.
 */
package app.iptv.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.player.TapDetector;

public final class ViewTouchListener implements View.OnTouchListener {

    public final int mode;
    public final Object target;

    public ViewTouchListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 0: {
                BasePlayerActivity activity = (BasePlayerActivity) target;
                // Only the initial press is reported to the activity.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    activity.onTouchDown();
                }
            }
            break;
            default: {
                TapDetector tapDetector = (TapDetector) target;
                // A release counts as a repeat tap when it comes 0 to 300 ms after the last
                // recorded tap. Taps at 1000 and 1250 ms (250 ms apart) leave armed as it was,
                // while 400 ms apart clears it before onTap runs.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    long duration = SystemClock.uptimeMillis() - tapDetector.lastTapTime;
                    boolean isDoubleTap = duration >= 0 && duration <= 300;
                    if (!isDoubleTap) {
                        tapDetector.armed = false;
                    }
                    tapDetector.onTap();
                    // After onTap, armed is set again and the time is recorded, so the next tap is
                    // timed from this one.
                    tapDetector.armed = true;
                    tapDetector.lastTapTime = SystemClock.uptimeMillis();
                }
            }
            break;
        }
        // Returning false never consumes the event, so the view's own touch handling still runs.
        return false;
    }
}
