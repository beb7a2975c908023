/*
 * Three player buttons move the progress bar: action 0 to the start, 1 back and any other value
 * forward, each resetting the hide timer. Only the bar is set here; the seek follows from its
 * change listener, as PlayerSeekBarListener does.
 */
package app.iptv.ui;

import android.view.View;

import com.garvevo.iptvplayer.activities.VodPlayerActivity;

public final class PlayerSeekClickListener implements View.OnClickListener {
    public final int action;
    public final VodPlayerActivity player;

    public PlayerSeekClickListener(VodPlayerActivity player, int action) {
        this.action = action;
        this.player = player;
    }

    @Override
    public final void onClick(View view) {
        VodPlayerActivity player = this.player;
        switch (this.action) {
            case 0:
                player.progressBar.setProgress(0);
                player.resetHideTimer();
                return;
            case 1:
                // getSeekPosition's result is truncated to int before it becomes the bar's
                // progress.
                int position = (int) player.getSeekPosition(-0.1f);
                player.progressBar.setProgress(position);
                player.resetHideTimer();
                return;
            default:
                int position2 = (int) player.getSeekPosition(0.1f);
                player.progressBar.setProgress(position2);
                player.resetHideTimer();
        }
    }
}
