/*
 * Handles clicks for several unrelated screens, with the branch picked by the mode given at
 * construction. The untyped target and data are cast differently in each branch, so a caller must
 * pair them with the right mode or the cast throws ClassCastException. Mode 3 and every unlisted
 * mode toggle password masking, 4 opens a VOD detail screen, 2 starts live playback from the
 * guide, and 5 moves the VOD player to the next episode. Modes 1 and 0 start or open a download,
 * showing an info dialog first unless a saved preference says not to. Several branches pass state
 * through static fields: VodActivity.lastOpenedVod, LiveStreamActivity.currentCategory and
 * SeriesInfoActivity.seasons.
 */
package app.iptv.ui;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.dialog.InfoDialog;
import app.dialog.LoginDialog;
import tasks.DownloadTask;

import prefs.PrefsHelper;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.LivePlayerActivity;
import com.garvevo.iptvplayer.activities.LiveStreamActivity;
import com.garvevo.iptvplayer.activities.MovieInfoActivity;
import com.garvevo.iptvplayer.activities.SeriesInfoActivity;
import com.garvevo.iptvplayer.activities.TvGuideActivity;
import com.garvevo.iptvplayer.activities.UserInfoActivity;
import com.garvevo.iptvplayer.activities.VodActivity;
import com.garvevo.iptvplayer.activities.VodPlayerActivity;
import com.garvevo.iptvplayer.xtream.LiveStream;
import com.garvevo.iptvplayer.xtream.SeriesEpisode;
import com.garvevo.iptvplayer.xtream.Vod;

public final class ActionClickListener3 implements View.OnClickListener {

    /**
     * Chooses the branch in onClick, and with it the types that target and data are cast to.
     */
    public final int mode;
    /**
     * The object the click acts on: an activity, an adapter or a dialog, depending on mode.
     */
    public final Object target;
    /**
     * The per-mode argument: an icon, a stream, a Vod, an episode view or a DownloadTask.
     */
    public final Object data;

    @Override
    public void onClick(View v) {

        switch (mode) {

            // When passwordMasked is true, a click clears the mask and sets it false. Otherwise it
            // masks and sets it true. The icon changes in step.
            case 3: {
                UserInfoActivity activity = (UserInfoActivity) target;
                ImageView imageView = (ImageView) data;
                if (activity.passwordMasked) {
                    activity.passwordText.setTransformationMethod(null);
                    imageView.setImageResource(R.drawable.ic_visibility_white);
                    activity.passwordMasked = false;
                } else {
                    activity.passwordText.setTransformationMethod(new PasswordTransformationMethod());
                    imageView.setImageResource(R.drawable.ic_visibility_off_white);
                    activity.passwordMasked = true;
                }
            }
            break;

            // The chosen Vod is stored only in the static VodActivity.lastOpenedVod, since no
            // extras go on the intent, so the next screen can only reach the selection through
            // that field.
            case 4: {
                VodRecyclerAdapter adapter = (VodRecyclerAdapter) target;
                Vod vod = (Vod) data;
                VodActivity.lastOpenedVod = vod;
                Intent intent;
                // A vodType of 2 opens the series screen and 1 opens the movie screen. Any other
                // value starts nothing, but lastOpenedVod has already been set.
                switch (adapter.activity.vodType) {
                    case 2:
                        intent = new Intent(adapter.activity, SeriesInfoActivity.class);
                        adapter.activity.startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(adapter.activity, MovieInfoActivity.class);
                        adapter.activity.startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
            break;
            case 2: {
                TvGuideActivity activity = (TvGuideActivity) target;
                LiveStream channel = (LiveStream) data;
                Intent intent = new Intent(activity, LivePlayerActivity.class);
                // The extra is the channel's index in LiveStreamActivity.currentCategory, not in the guide
                // list. indexOf gives -1 if the channel is not there.
                intent.putExtra("channel_id_key", LiveStreamActivity.currentCategory.getLiveStreams().indexOf(channel));
                // Marks the player as launched from the guide rather than from the channel list.
                intent.putExtra("tv_mode_key", true);
                activity.startActivity(intent);
            }
            break;
            case 5: {
                VodPlayerActivity activity = (VodPlayerActivity) target;
                LinearLayout nextEpisodeView = (LinearLayout) data;
                // Runs while episodeId, contentKey and the indexes still name the current episode,
                // before they are moved to the next one below.
                activity.saveProgress();
                activity.progressBar.setProgress(0);
                activity.episodeId = activity.nextEpisodeId;
                // The key is built from the new id, so an episodeId of 42 gives "s_42".
                activity.contentKey = "s_" + activity.episodeId;
                activity.episodeIndex = activity.nextEpisodeIndex;
                activity.seasonIndex = activity.nextSeasonIndex;
                // Looks the episode up by position in the static season list, so indexes out of
                // range throw IndexOutOfBoundsException.
                SeriesEpisode episode = SeriesInfoActivity.seasons.get(activity.seasonIndex).getEpisodes().get(activity.episodeIndex);
                activity.setMediaInfo(episode.getTitle(), activity.cover, episode.getUrl());
                // When prepareNextEpisode returns false, the next-episode control is hidden rather
                // than left pointing at a stale episode.
                if (!activity.prepareNextEpisode()) {
                    nextEpisodeView.setVisibility(View.GONE);
                }
            }
            break;
            case 1: {
                EpisodeAdapter adapter = (EpisodeAdapter) target;
                DownloadTask download = (DownloadTask) data;
                // A downloadId of -1 takes the start path. Any other id calls open on the existing
                // download instead.
                if (download.downloadId == -1L) {
                    // The flag defaults to false, so the info dialog is shown until the flag is
                    // stored as true.
                    if (PrefsHelper.getPreferences(adapter.context).getBoolean("download_flag_alert", false)) {
                        download.start();
                    } else {
                        InfoDialog infoDialog = new InfoDialog(adapter.context);
                        infoDialog.titleView.setText(adapter.context.getResources().getString(R.string.download));
                        infoDialog.messageView.setText(adapter.context.getResources().getString(R.string.download_info));
                        // INVISIBLE hides the button but keeps its space in the dialog layout.
                        infoDialog.positiveButton.setVisibility(View.INVISIBLE);
                        infoDialog.detailView.setText(adapter.context.getResources().getString(R.string.info_dont_show_again));
                        // The whole container handles the click, through ActionClickListener2 in
                        // mode 3 with this adapter and the pending download.
                        infoDialog.containerLayout.setOnClickListener(new ActionClickListener2(adapter, infoDialog, download, 3));
                        infoDialog.show();
                    }
                } else {
                    download.open();
                }
            }
            break;
            // Mode 0 matches mode 1 but uses the movie screen as the context and passes mode 2 to
            // ActionClickListener2.
            case 0: {
                MovieInfoActivity activity = (MovieInfoActivity) target;
                DownloadTask download = (DownloadTask) data;
                if (download.downloadId == -1L) {
                    if (PrefsHelper.getPreferences(activity).getBoolean("download_flag_alert", false)) {
                        download.start();
                    } else {
                        InfoDialog infoDialog = new InfoDialog(activity);
                        infoDialog.titleView.setText(activity.getResources().getString(R.string.download));
                        infoDialog.messageView.setText(activity.getResources().getString(R.string.download_info));
                        infoDialog.positiveButton.setVisibility(View.INVISIBLE);
                        infoDialog.detailView.setText(activity.getResources().getString(R.string.info_dont_show_again));
                        infoDialog.containerLayout.setOnClickListener(new ActionClickListener2(activity, infoDialog, download, 2));
                        infoDialog.show();
                    }
                } else {
                    download.open();
                }
            }
            break;
            default: { //Toggle login password visibility
                // Any mode value not listed above lands here, so target must then be a
                // LoginDialog.
                LoginDialog dialog = (LoginDialog) target;
                ImageView imageView = (ImageView) data;
                if (dialog.passwordMasked) {
                    dialog.passwordInput.setTransformationMethod(null);
                    imageView.setImageResource(R.drawable.ic_visibility_white);
                    dialog.passwordMasked = false;
                } else {
                    dialog.passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                    imageView.setImageResource(R.drawable.ic_visibility_off_white);
                    dialog.passwordMasked = true;
                }
            }
            break;
        }
    }

    /**
     * The parameter order (target, mode, data) differs from the field order, so callers must not
     * swap the first two.
     */
    public ActionClickListener3(Object target, int mode, Object data) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }
}
