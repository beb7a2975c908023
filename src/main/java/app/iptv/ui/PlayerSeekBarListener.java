/*
 * Seeks the player on every progress change, whether from a drag or from setProgress in code, and
 * restarts the hide timer only for user drags.
 */
package app.iptv.ui;

import android.widget.SeekBar;

import com.garvevo.iptvplayer.activities.VodPlayerActivity;

public final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final VodPlayerActivity activity;

    public PlayerSeekBarListener(VodPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // progress is passed unchanged, so the bar's range must use the player's seek units.
        activity.player.seekTo(progress);
        if (fromUser) {
            activity.resetHideTimer();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
