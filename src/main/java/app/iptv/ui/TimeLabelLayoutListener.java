/*
 * Centres one time label on its x position after the label's first layout, once its width is
 * known. The parent must be a RelativeLayout.
 */
package app.iptv.ui;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Once a time label of the guide is laid out, moves it so its centre sits on its time's x
 * position, then stops listening.
 */
public final class TimeLabelLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final TextView label;
    public final int position;

    public TimeLabelLayoutListener(TextView label, int position) {
        this.label = label;
        this.position = position;
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed first, so the relayout caused by setLayoutParams does not run
        // this again and shift the label a second time.
        label.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) label.getLayoutParams();
        // Example: position 600 and width 80 give a start margin of 560, so the label spans 560 to
        // 640 with its centre at 600.
        layoutParams.setMarginStart(position - label.getWidth() / 2);
        label.setLayoutParams(layoutParams);
    }
}
