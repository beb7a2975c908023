/*
 * Draws one channel's programme listings as a horizontal row of cells on the guide timeline and
 * handles choosing among them by remote keys and touch. The constructor builds an EpgItemCell for
 * each listing that overlaps the activity's time window. Key presses and focus changes move
 * focusedItem, an outline-only highlight, and keep it scrolled into view through the shared
 * timeline. Centre key-up or a tap promotes a cell to activeItem. That fills the activity's detail
 * panel, and the controller's activeGrid ensures only one row across the guide shows an active
 * cell.
 */
package app.tvguide;

import app.iptv.ui.ActionClickListener2;
import app.iptv.ui.ActionClickListener3;
import app.iptv.ui.EpgController;
import app.iptv.ui.EpgFocusHandler;

import storage.PlaylistStorage;

import listener.OnEpgFocusChangeListener;

import androidx.core.content.ContextCompat;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.TvGuideActivity;
import com.garvevo.iptvplayer.xtream.EpgListing;
import com.garvevo.iptvplayer.xtream.LiveStream;

import java.util.ArrayList;
import java.util.List;

public final class EpgGridView extends View implements View.OnTouchListener, View.OnFocusChangeListener {
    public final Drawable archiveIcon;
    /**
     * Cell whose details are in the activity's panel; drawn with the gradient fill and cleared by
     * setActiveItem when another grid becomes active.
     */
    public EpgItemCell activeItem;
    public final TvGuideActivity activity;
    public final Paint fillPaint;
    public final LiveStream liveStream;
    public final ArrayList items;
    /**
     * Index in items of focusedItem, or -1 while the view lacks focus; moveSelection relies on it
     * being in range.
     */
    public int selectedIndex;
    public OnEpgFocusChangeListener focusChangeListener;
    public final EpgController controller;
    public final int padding;
    public final int iconSize;
    /**
     * Moves made during the current key hold: 0 before the first, 1 after it, 2 afterwards; reset
     * on key-up and focus loss.
     */
    public int keyRepeatCount;
    public final Paint selectedPaint;
    public long lastKeyTime;
    public final Paint strokePaint;
    public final TextPaint timePaint;
    public final TextPaint titlePaint;
    /**
     * Cell under keyboard focus; non-null only while the view holds focus.
     */
    public EpgItemCell focusedItem;

    public EpgGridView(TvGuideActivity activity, EpgController controller, List epgList, LiveStream liveStream) {
        super(activity);

        this.activity = activity;
        this.controller = controller;
        this.liveStream = liveStream;

        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        setOnFocusChangeListener(this);

        padding = PlaylistStorage.dpToPx(8.0f, activity);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ContextCompat.getColor(activity, R.color.epg_cell_fill));

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(PlaylistStorage.dpToPx(2.0f, activity));

        selectedPaint = new Paint();
        selectedPaint.setStyle(Paint.Style.FILL);

        titlePaint = new TextPaint();
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setTypeface(Typeface.create("sans-serif-condensed-medium", Typeface.NORMAL));
        titlePaint.setColor(ContextCompat.getColor(activity, R.color.epg_cell_title));
        titlePaint.setTextSize(PlaylistStorage.dpToPx(16.0f, activity));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setLinearText(true);

        timePaint = new TextPaint();
        timePaint.setStyle(Paint.Style.FILL);
        timePaint.setTypeface(Typeface.create("sans-serif-condensed-medium", Typeface.NORMAL));
        timePaint.setColor(ContextCompat.getColor(activity, R.color.epg_cell_time));
        timePaint.setTextSize(PlaylistStorage.dpToPx(14.0f, activity));
        timePaint.setAntiAlias(true);
        timePaint.setTextAlign(Paint.Align.LEFT);
        timePaint.setLinearText(true);

        this.iconSize = PlaylistStorage.dpToPx(16.0f, activity);
        this.archiveIcon = ContextCompat.getDrawable(activity, R.drawable.ic_archive);
        long currentTime = System.currentTimeMillis();

        items = new ArrayList();
        // A listing is kept when it ends after the window start and starts before the window end,
        // so listings that only partly overlap the window are kept too.
        for (EpgListing listing : (List<EpgListing>) epgList) {
            if (listing.getEnd() > activity.startTime && listing.getStart() < activity.endTime) {
                EpgItemCell cell = new EpgItemCell(this, listing);
                // Only the first grid built with a listing airing now becomes active, because
                // setActiveItem then sets controller.activeGrid and later grids see it non-null.
                if (currentTime >= cell.listing.getStart() && currentTime < cell.listing.getEnd() && controller.activeGrid == null) {
                    setActiveItem(cell);
                }
                items.add(cell);
            }
        }
    }

    /**
     * Has no bounds check of its own; dispatchKeyEvent calls it only after confirming the new
     * index stays within items.
     */
    public final void moveSelection(int delta) {
        selectedIndex += delta;
        focusedItem = (EpgItemCell) items.get(selectedIndex);
        scrollToFocusedItem();
        invalidate();
    }

    /**
     * If the cell starts left of the view, its left edge is aligned to the view. If it runs past
     * the right edge, it is scrolled so its left edge sits mid-view. For example, with
     * visibleWidth 1000 and left 3000, it scrolls to 2500.
     */
    public final void scrollToFocusedItem() {
        // Does nothing until a listener is set; the timeline comes from the listener's owner
        // controller, not from this view's controller field.
        if (focusChangeListener != null) {
            EpgFocusHandler handler = (EpgFocusHandler) focusChangeListener;
            EpgController controller = (EpgController) handler.owner;
            EpgItemCell focused = focusedItem;
            TvGuideActivity act = controller.activity;
            int scrollPos = act.timelineScroll.getScrollX();
            int targetLeft = focused.left;

            if (targetLeft < scrollPos) {
                act.timelineScroll.scrollTo(targetLeft, 0);
            } else {
                int visibleWidth = act.visibleWidth;
                int scrollRight = act.timelineScroll.getScrollX() + visibleWidth;
                if (focused.right > scrollRight) {
                    act.timelineScroll.scrollTo(targetLeft - visibleWidth / 2, 0);
                }
            }
        }
    }

    public final void setActiveItem(EpgItemCell item) {
        this.activeItem = item;
        EpgController controller = this.controller;
        // Clearing the previous grid's activeItem and redrawing it keeps a single active cell
        // visible across all rows.
        if (!equals(controller.activeGrid)) {
            EpgGridView oldActiveGrid = controller.activeGrid;
            if (oldActiveGrid != null) {
                oldActiveGrid.activeItem = null;
                oldActiveGrid.invalidate();
            }
            controller.activeGrid = this;
        }
        EpgListing listing = item.listing;
        TvGuideActivity act = this.activity;
        // The panel shows the chosen listing's title, time and description, and the header row is
        // made visible on first activation.
        act.listingTitleText.setText(listing.getTitle());
        PlaylistStorage.showListingTime(listing, act.listingTimeText, act);
        act.listingDescriptionText.setText(listing.getDescription());
        if (act.headerRow.getVisibility() != View.VISIBLE) {
            act.headerRow.setVisibility(View.VISIBLE);
        }
        act.channelHeader.setOnClickListener(new ActionClickListener3(act, 2, liveStream));
        // Replay is offered only for a listing that has already ended on a stream with an archive;
        // otherwise the button is hidden, so no listener from an earlier choice stays reachable.
        if (liveStream.hasArchive() && listing.getEnd() < System.currentTimeMillis()) {
            act.replayButton.setVisibility(View.VISIBLE);
            act.replayButton.setOnClickListener(new ActionClickListener2(act, listing, liveStream, 5));
        } else {
            act.replayButton.setVisibility(View.GONE);
        }
        invalidate();
    }

    // Held keys move once, then again after 500 ms, then every 100 ms
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // At the last cell the event is not consumed and falls through to super, so
                    // the framework can handle it; the same holds at index 0 for left.
                    if (selectedIndex < items.size() - 1) {
                        // For example, with right held down: a move at 0 ms, a repeat at 300 ms
                        // ignored, a move at 520 ms, then the next move at 620 ms or later.
                        if (keyRepeatCount == 0) {
                            moveSelection(1);
                            keyRepeatCount++;
                            lastKeyTime = System.currentTimeMillis();
                        } else if (keyRepeatCount == 1) {
                            long currentTime = System.currentTimeMillis();
                            if (currentTime - lastKeyTime >= 500) {
                                moveSelection(1);
                                keyRepeatCount++;
                                lastKeyTime = currentTime;
                            }
                        } else {
                            long currentTime = System.currentTimeMillis();
                            if (currentTime - lastKeyTime >= 100) {
                                moveSelection(1);
                                lastKeyTime = currentTime;
                            }
                        }
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (selectedIndex > 0) {
                        if (keyRepeatCount == 0) {
                            moveSelection(-1);
                            keyRepeatCount++;
                            lastKeyTime = System.currentTimeMillis();
                        } else if (keyRepeatCount == 1) {
                            long currentTime = System.currentTimeMillis();
                            if (currentTime - lastKeyTime >= 500) {
                                moveSelection(-1);
                                keyRepeatCount++;
                                lastKeyTime = currentTime;
                            }
                        } else {
                            long currentTime = System.currentTimeMillis();
                            if (currentTime - lastKeyTime >= 100) {
                                moveSelection(-1);
                                lastKeyTime = currentTime;
                            }
                        }
                        return true;
                    }
                    break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Releasing either arrow restarts the delay cycle, so the next press moves
                    // immediately.
                    keyRepeatCount = 0;
                    return true;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Activation happens on key-up, and re-selecting the already active cell skips
                    // setActiveItem and its panel refresh.
                    if (focusedItem != null && !focusedItem.equals(activeItem)) {
                        setActiveItem(focusedItem);
                    }
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public EpgItemCell getFocusedEpgItem() {
        return focusedItem;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (EpgItemCell item : (ArrayList<EpgItemCell>) items) {
            // strokePaint is shared by every cell, so its colour is set on each pass before
            // drawing; selectedPaint's shader is likewise replaced with the current cell's
            // gradient.
            Paint paint = fillPaint;
            if (item.equals(focusedItem)) {
                strokePaint.setColor(ContextCompat.getColor(activity, R.color.epg_cell_stroke_focused));
                // A focused cell keeps the plain fill unless it is also active; the outline colour
                // alone marks focus.
                if (item.equals(activeItem)) {
                    paint = selectedPaint;
                    paint.setShader(item.gradient);
                } else {
                    paint = fillPaint;
                }
            } else if (item.equals(activeItem)) {
                strokePaint.setColor(ContextCompat.getColor(activity, R.color.epg_cell_stroke_active));
                paint = selectedPaint;
                paint.setShader(item.gradient);
            } else {
                strokePaint.setColor(ContextCompat.getColor(activity, R.color.epg_cell_stroke));
            }
            float left = item.left;
            float right = item.right;
            // Cells fill the full view height; the fill is drawn first and the outline over it.
            canvas.drawRect(left, 0.0f, right, getHeight(), paint);
            canvas.drawRect(left, 0.0f, right, getHeight(), strokePaint);

            Paint tp = titlePaint;
            // Text is drawn only when padding plus its measured width is less than the cell width,
            // so very short cells show only their outline.
            if (item.grid.padding + item.titleWidth < item.width) {
                // The title baseline sits 2 dp above the vertical middle, and the time line below
                // sits one time-text height under the middle.
                float textY = (getHeight() / 2.0f) - PlaylistStorage.dpToPx(2.0f, activity);
                canvas.drawText(item.title, (float) item.titleX, textY, tp);
            }
            if (item.grid.padding + item.timeTextWidth < item.width) {
                float textY = (getHeight() / 2.0f) + timePaint.getTextSize();
                canvas.drawText(item.timeText, (float) item.timeX, textY, timePaint);
            }
            if (liveStream.hasArchive() && item.listing.getEnd() < System.currentTimeMillis() &&
                    item.titleWidth + item.grid.padding * 2 + item.grid.iconSize < item.width) {
                // The icon is centred within the title's text-height band above the middle. For
                // example, with height 120, title size 40 and icon 32, iconY is 20 and offsetY is
                // (40 - 32) / 2 + 20 = 24.
                float iconY = (getHeight() / 2.0f) - titlePaint.getTextSize();
                int offsetY = (int) ((titlePaint.getTextSize() - iconSize) / 2.0f + iconY);
                int iconX = item.archiveIconX;
                archiveIcon.setBounds(iconX, offsetY, iconX + iconSize, offsetY + iconSize);
                archiveIcon.draw(canvas);
            }
        }
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            keyRepeatCount = 0;
            focusedItem = null;
            // -1 marks no selection; moveSelection is reachable only through key events, which
            // need focus, and gaining focus sets the index again.
            selectedIndex = -1;
            invalidate();
            return;
        }

        EpgController controller = this.controller;
        EpgGridView activeGrid = controller.activeGrid;
        TvGuideActivity act;
        int focusX;

        // Gaining focus keeps the horizontal position: the centre of the active grid's focused
        // cell if it has one, otherwise the middle of the visible timeline, e.g. scrollX 2000 with
        // width 1000 gives 2500.
        if (activeGrid != null && activeGrid.getFocusedEpgItem() != null) {
            EpgItemCell focused = controller.activeGrid.getFocusedEpgItem();
            focusX = focused.left + (focused.width / 2);
        } else {
            act = this.activity;
            int scrollPos = act.timelineScroll.getScrollX();
            focusX = scrollPos + (act.visibleWidth / 2);
        }

        // Focus the item under focusX, or else the nearest one
        EpgItemCell closestItem = null;
        int minDistance = Integer.MAX_VALUE;
        for (EpgItemCell item : (ArrayList<EpgItemCell>) items) {
            if (focusX >= item.left && focusX <= item.right) {
                focusedItem = item;
                selectedIndex = items.indexOf(item);
                scrollToFocusedItem();
                invalidate();
                return;
            }
            // Distance to the nearer edge of a cell not containing focusX, e.g. focusX 2500 and a
            // cell starting at 2600 gives 100; an empty row leaves closestItem null and nothing
            // focused.
            int distance = focusX < item.left ? item.left - focusX : focusX - item.right;
            if (distance < minDistance) {
                minDistance = distance;
                closestItem = item;
            }
        }
        if (closestItem != null) {
            focusedItem = closestItem;
            selectedIndex = items.indexOf(closestItem);
            scrollToFocusedItem();
            invalidate();
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Only the finger lift selects; the first cell containing x wins, so a tap exactly on a
        // shared edge picks the earlier cell.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            EpgItemCell selectedItem = null;
            for (EpgItemCell item : (ArrayList<EpgItemCell>) items) {
                if (x >= item.left && x <= item.right) {
                    selectedItem = item;
                    break;
                }
            }
            if (selectedItem != null && !selectedItem.equals(activeItem)) {
                setActiveItem(selectedItem);
            }
        }
        // Returning true consumes every touch event on this view, including down and move.
        return true;
    }

    public void setOnEpgFocusChangeListener(OnEpgFocusChangeListener listener) {
        focusChangeListener = listener;
    }
}
