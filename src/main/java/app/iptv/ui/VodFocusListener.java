/*
 * Scales the focused view to 110% and restores 100% when focus leaves. Scaling is around the
 * view's pivot.
 */
package app.iptv.ui;

import android.view.View;

/**
 * A focused poster in a category row grows a little, so D-pad focus can be seen.
 */
public final class VodFocusListener implements View.OnFocusChangeListener {

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        float scale = hasFocus ? 1.1f : 1f;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
