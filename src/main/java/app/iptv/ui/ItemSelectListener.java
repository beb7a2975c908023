/*
 * Handles item taps in the player's settings lists. Mode 0 serves the aspect-ratio list. Any other
 * mode serves the single track list, which holds audio, subtitle or video tracks, and the branch
 * is chosen by which adapter is set on it at the moment of the tap. Each branch applies a choice
 * only when it differs from the current one, then hides the panel if it is showing.
 */
package app.iptv.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.garvevo.iptvplayer.activities.MainActivity;

import androidx.media3.common.TrackSelectionOverride;

import prefs.PrefsHelper;

import java.util.Map;

public final class ItemSelectListener implements AdapterView.OnItemClickListener {

    public final int mode;
    public final BasePlayerActivity owner;

    public ItemSelectListener(BasePlayerActivity playerSettingsPanel, int mode) {
        this.mode = mode;
        this.owner = playerSettingsPanel;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 0: {
                // Each entry's value is the Float ratio, looked up by the tapped position.
                float ratioToSave = (Float) ((Map.Entry) owner.aspectRatioAdapter.entries.get(position)).getValue();
                if (ratioToSave != owner.aspectRatio) {
                    owner.aspectRatio = ratioToSave;
                    String playlistName = MainActivity.playlist.getName();
                    SharedPreferences prefs = PrefsHelper.getPreferences(owner);
                    // Saved per playlist, so a playlist named "Home" stores under
                    // "aspect_ratio_string_Home".
                    prefs.edit().putFloat("aspect_ratio_string_" + playlistName, ratioToSave).apply();
                    // Redraws the list rows after aspectRatio has changed.
                    owner.aspectRatioAdapter.notifyDataSetChanged();
                    owner.applyAspectRatio(ratioToSave);
                }
                if (owner.aspectRatioView.getVisibility() == View.VISIBLE) {
                    owner.hidePanel(owner.aspectRatioView);
                }
            }
            break;
            default: {
                // Compares the adapter now set on trackList with each known adapter to tell which
                // kind of track was tapped.
                if (owner.trackList.getAdapter().equals(owner.audioTrackAdapter)) {
                    TrackSelectionOverride track = owner.audioTrackAdapter.tracks.get(position);
                    if (position != owner.audioIndex) {
                        owner.applyTrack(track);
                        owner.audioIndex = position;
                    }
                    if (owner.trackList.getVisibility() == View.VISIBLE) {
                        owner.hidePanel(owner.trackList);
                    }
                } else if (owner.trackList.getAdapter().equals(owner.subtitleTrackAdapter)) {
                    TrackSelectionOverride track = owner.subtitleTrackAdapter.tracks.get(position);
                    if (position != owner.subtitleIndex) {
                        owner.applyTrack(track);
                        owner.subtitleIndex = position;
                    }
                    if (owner.trackList.getVisibility() == View.VISIBLE) {
                        owner.hidePanel(owner.trackList);
                    }
                } else {
                    TrackSelectionOverride track = owner.videoTrackAdapter.tracks.get(position);
                    if (position != owner.videoIndex) {
                        // A null entry in the video list applies no track and hides infoText. A
                        // non-null one shows infoText and applies the track.
                        if (track != null) {
                            if (owner.infoText.getVisibility() == View.GONE) {
                                owner.infoText.setVisibility(View.VISIBLE);
                            }
                            owner.applyTrack(track);
                        } else {
                            owner.infoText.setVisibility(View.GONE);
                        }
                        owner.videoIndex = position;
                        // Only the video branch redraws its list and clears infoText after a
                        // change.
                        owner.videoTrackAdapter.notifyDataSetChanged();
                        owner.infoText.setText(null);
                    }
                    if (owner.trackList.getVisibility() == View.VISIBLE) {
                        owner.hidePanel(owner.trackList);
                    }
                }
            }
            break;
        }
    }
}
