/*
 * Runnable carrying a mode and an untyped target that does that mode's work when run; only mode 4
 * has code, any other mode does nothing.
 */
package tasks;

import android.view.View;

import com.garvevo.iptvplayer.activities.LivePlayerActivity;

/**
 * Mode 4 ends the live player's number entry: the typed number (1-based) plays that channel when
 * it is in range, and the entry is hidden and cleared either way.
 */
public final class ActivityTask implements Runnable {
    public final int mode;
    public final Object target;

    public ActivityTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 4: {
                // target must be a LivePlayerActivity, or the cast throws ClassCastException.
                LivePlayerActivity activity = (LivePlayerActivity) target;
                // numberInput must hold digits: an empty or non-numeric entry makes parseInt
                // throw.
                int number = Integer.parseInt(activity.numberInput);
                if (number >= 1 && number <= activity.streams.size()) {
                    // With 50 streams, typing 7 sets channelIndex 6; 0 or 51 plays nothing.
                    activity.channelIndex = number - 1;
                    activity.playStream(activity.streams.get(activity.channelIndex));
                }
                activity.channelNumberText.setVisibility(View.GONE);
                // Cleared so the next digit starts a new number.
                activity.numberInput = "";
            }
            break;
        }
    }
}
