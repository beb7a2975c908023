/*
 * Draws and handles a SeekBar turned on its side, so that its value grows from the bottom upward.
 * Measuring and sizing swap width and height, and drawing rotates the canvas so the horizontal bar
 * renders vertically. The change listener is kept in a field instead of being passed to SeekBar,
 * and touch handling turns the Y coordinate into a value and calls that listener directly.
 */
package com.garvevo.iptvplayer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

@SuppressLint("AppCompatCustomView")
public class VerticalSeekBar extends SeekBar {

    public SeekBar.OnSeekBarChangeListener changeListener;

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // The listener is not handed to super, so only this class's own touch code calls it; one
        // must be set before the bar is touched.
        this.changeListener = listener;
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90 degree rotation, shifting by -height brings the bar back into the view's
        // bounds.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar is measured as a horizontal one with the specs swapped, then the measured sizes
        // are swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The swapped size is applied again so SeekBar lays out its drawables for the new value.
        super.onSizeChanged(getHeight(), getWidth(), 0, 0);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        change:
        {
            if (!isEnabled()) {
                return false;
            }

            int action = event.getAction();
            // For example, with height 200 and max 100, a touch at y 50 gives 100 - 25 = 75, so
            // the top is max and the bottom is 0.
            if (action == MotionEvent.ACTION_DOWN) {
                setProgressFromTouch(getMax() - (int) (event.getY() * (float) getMax() / getHeight()), true);
                setPressed(true);
                changeListener.onStartTrackingTouch(this);
            } else if (action != MotionEvent.ACTION_MOVE) {
                if (action == MotionEvent.ACTION_UP) {
                    changeListener.onStopTrackingTouch(this);
                    setPressed(false);
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    setPressed(false);
                }
                // UP, CANCEL and any other action leave the block without changing the value.
                break change;
            }
            setProgressFromTouch(getMax() - (int) (event.getY() * (float) getMax() / getHeight()), true);
        }
        // Every event on an enabled bar is consumed, including the ones that were ignored.
        return true;
    }

    public final void setProgressFromTouch(int progress, boolean fromUser) {
        // Touches beyond the view, as in a fast drag past an end, give 0 or max.
        progress = Math.max(0, Math.min(progress, getMax()));
        setProgress(progress);
        changeListener.onProgressChanged(this, progress, fromUser);
    }

}
