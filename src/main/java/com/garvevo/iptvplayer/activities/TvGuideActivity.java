/*
 * Builds a four-day TV guide that runs from two days before to two days after the current time, at
 * 4 dp per minute. onCreate sizes the timeline, adds a label at each half-hour, and binds two
 * RecyclerViews to the current category's live streams: one for channel names and one for program
 * rows. The vertical scrolling of the two lists is linked through a shared pair of
 * SyncScrollListener objects. A Rect is shared by the program list's layout listener and the
 * timeline's scroll listener. dispatchKeyEvent intercepts D-pad right and sends focus into the
 * nearest program row that has a cell.
 */
package com.garvevo.iptvplayer.activities;

import app.iptv.ui.ActionClickListener;
import app.iptv.ui.BaseActivity;
import app.iptv.ui.ChannelHolder;
import app.iptv.ui.ContentAdapter;
import app.iptv.ui.EpgController;
import app.iptv.ui.HorizontalScrollSyncListener;
import app.iptv.ui.ScrollOffsetListener;
import app.iptv.ui.SyncScrollListener;
import app.iptv.ui.TimeLabelLayoutListener;

import app.tvguide.EpgGridView;

import storage.PlaylistStorage;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvevo.iptvplayer.R;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

public class TvGuideActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;
    public int visibleWidth;
    public RecyclerView channelList;
    public LinearLayout headerRow;
    public RelativeLayout channelHeader;
    public RelativeLayout timelineContainer;
    public RecyclerView programList;
    /**
     * Adapter position of the program row that holds focus. While it is -1, dispatchKeyEvent lets
     * D-pad right go to the default handling.
     */
    public int focusedRow = -1;
    /**
     * Guide window in epoch milliseconds. onCreate sets it to two days before and two days after
     * the current time.
     */
    public long startTime, endTime;
    public HorizontalScrollView timelineScroll;
    public TextView listingTitleText, listingTimeText, listingDescriptionText;
    public RelativeLayout replayButton;
    /**
     * Pixel width of the whole timeline: 5760 minutes at 4 dp each, converted once in onCreate. It
     * is also used as the width of the label container.
     */
    public int timelineWidth;

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (focusedRow > -1) {
                    // Look for the closest row around the focused one that has a program cell
                    int itemCount = programList.getAdapter().getItemCount();
                    int offset = 0;
                    boolean isBottom = false, isTop = false;
                    View child = null;
                    // The search moves outward from focusedRow. Offset 0 checks focusedRow itself,
                    // and each later offset checks the row below before the row above. With
                    // focusedRow 5 the order is 5, 6, 4, 7, 3 and so on. The loop stops on a hit,
                    // once both edges are passed, or after itemCount steps.
                    while (offset < itemCount && !(isBottom && isTop)) {
                        int offsetPosition = focusedRow + offset;
                        if (offsetPosition < itemCount) {
                            // findViewHolderForAdapterPosition returns only rows that are laid
                            // out, so rows scrolled out of view are treated like rows with no
                            // cells.
                            ChannelHolder holder = (ChannelHolder) programList.findViewHolderForAdapterPosition(offsetPosition);
                            if (holder != null && holder.row.getChildCount() > 0) {
                                child = (EpgGridView) holder.row.getChildAt(0);
                                break;
                            }
                        } else {
                            isBottom = true;
                        }
                        if (offset > 0) {
                            offsetPosition = focusedRow - offset;
                            if (offsetPosition >= 0) {
                                ChannelHolder holder = (ChannelHolder) programList.findViewHolderForAdapterPosition(offsetPosition);
                                if (holder != null && holder.row.getChildCount() > 0) {
                                    child = (EpgGridView) holder.row.getChildAt(0);
                                    break;
                                }
                            } else {
                                isTop = true;
                            }
                        }
                        offset++;
                    }
                    // When no row has a cell, the key falls through to super, so the default focus
                    // search still runs.
                    if (child != null) {
                        child.requestFocus();
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_guide);
        // Timeline scale of 4 dp per minute. It is used both for the full width and for each gap
        // between labels.
        int columnPixels = 4;

        long currentTime = System.currentTimeMillis();
        startTime = currentTime - 2 * 24 * 60 * 60 * 1000L;
        endTime = currentTime + 2 * 24 * 60 * 60 * 1000L;
        // Four days give 5760 minutes, so totalWidth is 23040 dp before conversion to pixels.
        long totalMinutes = (endTime - startTime) / (1000 * 60);
        int totalWidth = (int) totalMinutes * columnPixels;
        timelineWidth = PlaylistStorage.dpToPx(totalWidth, this);

        RelativeLayout backButton = findViewById(R.id.btn_back_cat);
        backButton.setOnClickListener(new ActionClickListener(0, this));

        listingTitleText = findViewById(R.id.epg_current_date);
        listingTimeText = findViewById(R.id.epg_start_time);
        listingDescriptionText = findViewById(R.id.epg_end_time);
        headerRow = findViewById(R.id.header_row);
        channelHeader = findViewById(R.id.header_channel_column);
        replayButton = findViewById(R.id.time_bar_container);
        TextView timeDurationText = findViewById(R.id.epg_time_duration);
        timelineContainer = findViewById(R.id.programs_container);
        // The container must span the whole timeline so that label margins up to timelineWidth fit
        // inside it.
        timelineContainer.getLayoutParams().width = timelineWidth;
        int addedWidth = 0;
        long previousTime = startTime;
        // First label sits on the next half-hour boundary after the start time
        long intervalStart = startTime - (startTime % 1800000L) + 1800000L;

        // Example: a startTime at 10:17 puts the first label at 10:30, with a 13-minute gap of 52
        // dp. Each later label adds 30 minutes, or 120 dp. Boundaries are computed on epoch time.
        while (intervalStart <= endTime) {
            long minutesDiff = (intervalStart - previousTime) / (1000 * 60);
            TextView timeLabel = new TextView(this);
            timeLabel.setText(PlaylistStorage.formatTime(intervalStart, this));
            timeLabel.setTextColor(ContextCompat.getColor(this, R.color.epg_time_label));
            timeLabel.setGravity(Gravity.CENTER_VERTICAL);
            timeLabel.setMaxLines(1);
            int width = PlaylistStorage.dpToPx((int) minutesDiff * columnPixels, this);
            // addedWidth is the running offset of this label from the start of the timeline. It is
            // used both as the label's start margin and as the value passed to
            // TimeLabelLayoutListener.
            addedWidth += width;
            timeLabel.getViewTreeObserver().addOnGlobalLayoutListener(new TimeLabelLayoutListener(timeLabel, addedWidth));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMarginStart(addedWidth);
            timeLabel.setLayoutParams(layoutParams);
            timelineContainer.addView(timeLabel);
            previousTime = intervalStart;
            intervalStart += 1800000L;
        }
        channelList = findViewById(R.id.programs_list);
        ContentAdapter channelAdapter = new ContentAdapter(this, this, LiveStreamActivity.currentCategory.getLiveStreams());
        channelList.setAdapter(channelAdapter);
        channelList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        programList = findViewById(R.id.epg_programs_list);
        EpgController programAdapter = new EpgController(this, this, LiveStreamActivity.currentCategory.getLiveStreams());
        programList.setAdapter(programAdapter);
        programList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Both listeners get the same array plus their own index, which gives each one access to
        // its peer for mirroring vertical scrolling between the channel and program lists.
        RecyclerView.OnScrollListener[] scrollPeerListeners = new RecyclerView.OnScrollListener[2];
        scrollPeerListeners[0] = new SyncScrollListener(this, scrollPeerListeners, 0);
        scrollPeerListeners[1] = new SyncScrollListener(this, scrollPeerListeners, 1);
        channelList.addOnScrollListener(scrollPeerListeners[0]);
        programList.addOnScrollListener(scrollPeerListeners[1]);
        timelineScroll = findViewById(R.id.epg_timeline_scroll);
        // A single Rect instance is passed both to the layout listener on the program list and to
        // the scroll listener on the timeline.
        Rect offsetInViewRect = new Rect();
        programList.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollOffsetListener(this, offsetInViewRect));
        timelineScroll.getViewTreeObserver().addOnScrollChangedListener(new HorizontalScrollSyncListener(this, offsetInViewRect, timeDurationText));

    }
}
