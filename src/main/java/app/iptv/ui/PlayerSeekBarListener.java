package app.iptv.ui;

import android.widget.SeekBar;

import com.garvevo.iptvplayer.activities.VodPlayerActivity;

/**
 * Seeks the player on every progress change, including programmatic setProgress calls.
 */
public final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final VodPlayerActivity player;

    public PlayerSeekBarListener(VodPlayerActivity player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        VodPlayerActivity player = this.player;
        player.player.seekTo(progress);
        // Only user drags reset the hide timer; programmatic changes still seek.
        if (fromUser) {
            player.resetHideTimer();
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
