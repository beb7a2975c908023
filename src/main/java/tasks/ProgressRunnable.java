/*
 * Runnable with a mode and an untyped target that refreshes a player screen's progress views; mode
 * 1 is the only case. It reads the player's position, duration and buffered position in
 * milliseconds, writes them to the seek bar and the time text, and reschedules itself on the
 * activity's handler.
 */
package tasks;

import android.text.format.DateUtils;

import com.garvevo.iptvplayer.activities.VodPlayerActivity;

/**
 * Mode 1 shows VodPlayerActivity's position on the seek bar and as "position / duration", and
 * runs again every second while the player plays.
 */
public final class ProgressRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public ProgressRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 1: {
                VodPlayerActivity activity = (VodPlayerActivity) target;
                long position = activity.player.getCurrentPosition();
                // A negative duration, as reported while unknown, is clamped to 0 so the text
                // reads 00:00 and not a negative time.
                long duration = Math.max(activity.player.getDuration(), 0);
                // The bar's listener seeks on every change: it is off while the bar follows playback.
                activity.progressBar.setOnSeekBarChangeListener(null);
                // The bar gets raw milliseconds cast to int: 95000 ms is progress 95000.
                activity.progressBar.setProgress((int) position);
                activity.progressBar.setSecondaryProgress((int) activity.player.getBufferedPosition());
                activity.progressBar.setOnSeekBarChangeListener(activity.seekListener);
                // formatElapsedTime takes seconds: 75000 ms of 5400000 ms reads "01:15 / 1:30:00".
                activity.timeView.setText(DateUtils.formatElapsedTime(position / 1000) + " / " + DateUtils.formatElapsedTime(duration / 1000));
                // Dropping any pending run first keeps a second call from starting a parallel
                // loop.
                activity.handler.removeCallbacks(this);
                // When paused, the loop stops until something calls run() again.
                if (activity.player.isPlaying()) {
                    activity.handler.postDelayed(this, 1000);
                }
            }
            break;
        }
    }
}
