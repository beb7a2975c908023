/*
 * Records which channel row holds focus and recolours the row as focus enters or leaves it. Each
 * row has its own instance, tied to its holder. The focused row is stored on the activity rather
 * than here, so other code can read it.
 */
package app.iptv.ui;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.TvGuideActivity;

/**
 * Focus of a channel in the TV guide's channel column (mode 0). The focused row is remembered in
 * TvGuideActivity.focusedRow, so D-pad right can enter the programme row nearest to it, and is
 * drawn highlighted.
 */
public final class ItemFocusListener implements View.OnFocusChangeListener {
    public final ContentAdapter adapter;
    public final int mode;
    public final LiveStreamViewHolder holder;

    public ItemFocusListener(ContentAdapter adapter, int mode, LiveStreamViewHolder holder) {
        this.mode = mode;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The adapter's activity must be a TvGuideActivity, or this cast throws
        // ClassCastException.
        TvGuideActivity activity = (TvGuideActivity) adapter.activity;
        // On focus loss -1 is stored, meaning no row. getAdapterPosition also returns -1
        // (NO_POSITION) for an unbound holder, which reads the same way.
        activity.focusedRow = hasFocus ? holder.getAdapterPosition() : -1;
        view.setBackgroundColor(ContextCompat.getColor(activity, hasFocus ? R.color.guide_channel_focused : R.color.guide_channel_background));
    }
}
