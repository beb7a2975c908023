package app.iptv.ui;

import android.view.MotionEvent;
import android.view.View;

import com.garvevo.iptvplayer.activities.LiveStreamActivity;

/**
 * Turns touches on the selected stream item into selection moves or leaving selection mode.
 */
public final class StreamTouchListener implements View.OnTouchListener {
    public final View itemView;
    public final LiveStreamAdapter adapter;

    public StreamTouchListener(LiveStreamAdapter adapter, View itemView) {
        this.adapter = adapter;
        this.itemView = itemView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN acts, but every event is consumed by returning true.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            int width = itemView.getWidth();
            int height = itemView.getHeight();

            float absX = Math.abs(x - (float) width / 2);
            float absY = Math.abs(y - (float) height / 2);

            // A touch near the centre leaves selection mode; the triangles cut by the diagonals act as direction pads
            if (Math.sqrt(Math.pow(absX, 2) + Math.pow(absY, 2)) < (float) width / 4) {
                // Detaches itself and re-enables the grid so normal touches work again.
                itemView.setOnTouchListener(null);
                LiveStreamActivity activity = adapter.activity;
                activity.reordering = false;
                activity.selectedStream = null;
                activity.streamAdapter.notifyDataSetChanged();
                activity.gridView.setEnabled(true);
            } else {
                // Both flags true is the right edge (+1), upperRight only is the top (one row back),
                // lowerRight only is the bottom (one row down), and neither is the left edge (-1).
                boolean upperRight = x > y;
                boolean lowerRight = x > (float) width - y;

                if (upperRight) {
                    if (lowerRight) {
                        // Forward moves stop at the last stream of the pinned category. A row-up
                        // needs a full row before it, e.g. with 4 columns, position 3 cannot go
                        // up.
                        if (adapter.activity.position < LiveStreamActivity.currentCategory.getLiveStreams().size() - 1) {
                            adapter.activity.moveItem(1);
                        }
                    } else {
                        if (adapter.activity.position >= adapter.activity.gridView.getNumColumns()) {
                            adapter.activity.moveItem(-adapter.activity.gridView.getNumColumns());
                        }
                    }
                } else {
                    if (lowerRight) {
                        adapter.activity.moveDown();
                    } else {
                        if (adapter.activity.position > 0) {
                            adapter.activity.moveItem(-1);
                        }
                    }
                }
            }
        }

        return true;
    }
}
