/*
 * Computes one programme cell's geometry and drawing data once, when its grid is built. The
 * horizontal extent comes from the listing's times relative to the activity's window start. Fitted
 * text, its measured widths and the archive icon position come from the grid's paints and padding.
 * A gradient spans exactly the cell, and EpgGridView.onDraw reads all of these fields unchanged.
 */
package app.tvguide;

import androidx.core.content.ContextCompat;

import storage.PlaylistStorage;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.TvGuideActivity;
import com.garvevo.iptvplayer.xtream.EpgListing;

public final class EpgItemCell {
    public final EpgGridView grid;
    public final int left;
    public final LinearGradient gradient;
    public final EpgListing listing;
    public final int right;
    public final String timeText;
    public final float timeTextWidth;
    public final String title;
    public final float titleWidth;
    public final int titleX;
    public final int width;
    public final int timeX;
    public final int archiveIconX;

    public EpgItemCell(EpgGridView grid, EpgListing listing) {
        this.grid = grid;
        this.listing = listing;
        // Each minute of the listing takes 4 dp on the timeline
        int durationMinutes = (int) ((listing.getEnd() - listing.getStart()) / 60000);
        this.width = PlaylistStorage.dpToPx(durationMinutes * 4, grid.getContext());
        // A listing that began before the window start gets a negative offset, so its cell extends
        // left of the view's origin.
        int offset = (int) ((listing.getStart() - grid.activity.startTime) / 60000);
        this.left = PlaylistStorage.dpToPx(offset * 4, grid.getContext());
        this.right = this.left + this.width;
        int paddingStart = grid.padding;
        this.titleX = this.left + paddingStart;
        this.timeX = this.titleX;

        // Truncate title/time strings
        float availableWidth = this.width - paddingStart;
        this.title = TextUtils.ellipsize(listing.getTitle(), grid.titlePaint, availableWidth, TextUtils.TruncateAt.END).toString();
        Object[] timeArgs = {PlaylistStorage.formatTime(listing.getStart(), grid.activity),
                PlaylistStorage.formatTime(listing.getEnd(), grid.activity)};
        this.timeText = TextUtils.ellipsize(
                grid.activity.getResources().getString(R.string.epg_time_range, timeArgs),
                grid.timePaint, availableWidth, TextUtils.TruncateAt.END).toString();

        this.titleWidth = grid.titlePaint.measureText(this.title);
        this.timeTextWidth = grid.timePaint.measureText(this.timeText);
        // The archive icon sits one padding after the end of the fitted title; onDraw shows it
        // only when that fits inside the cell.
        this.archiveIconX = this.timeX + (int) this.titleWidth + paddingStart;

        int startColor = ContextCompat.getColor(grid.activity, R.color.epg_cell_gradient_start);
        int endColor = ContextCompat.getColor(grid.activity, R.color.epg_cell_gradient_end);
        // The gradient uses the cell's own view coordinates, so when set on the paint for this
        // cell's rectangle it runs from start to end colour across exactly that cell.
        this.gradient = new LinearGradient(this.left, 0, this.right, 0, startColor, endColor, Shader.TileMode.CLAMP);
    }
}
