/*
 * Drives the movie and series detail screens end to end under Robolectric. It starts from the
 * browser rows opened by the shared start, browse and item helpers, and checks what each screen
 * shows and which intent it fires. Navigation always goes through next, which turns the last
 * intent an activity started into a set-up activity, so screens must be reached in click order.
 * Static state on MainActivity (vodProgress, recentSeries) is seeded before browsing and read back
 * after playing. The download test steps the shadow DownloadManager through its running and
 * successful states while the screen polls it.
 */
package com.garvevo.iptvplayer.vod;

import static android.os.Looper.getMainLooper;
import static com.garvevo.iptvplayer.AppFixture.*;
import static com.garvevo.iptvplayer.vod.VodBrowserTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.*;
import com.garvevo.iptvplayer.xtream.VodProgress;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.WebViewYouTubePlayer;

import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import app.dialog.InfoDialog;
import app.iptv.ui.*;
import prefs.PrefsHelper;
import storage.PlaylistStorage;
import stubs.XtreamStub;
import tasks.DownloadTask;

/** Info screens, downloads and the trailer, reached from the browser rows. */
@RunWith(RobolectricTestRunner.class)
public class VodInfoTest {

    /**
     * Builds the activity of the given type from the intent that from most recently started and
     * carries it through setup. It then idles the main looper so posted UI work has run before the
     * caller asserts.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one start and needs its own click before it.
        T activity = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Opens the details of the movie at position i of the given browser row and returns once its
     * VodInfo has arrived, so callers can read the filled views directly.
     */
    static MovieInfoActivity movie(VodActivity browser, int row, int i) {
        item(browser, row, i).container.performClick();
        MovieInfoActivity m = next(browser, MovieInfoActivity.class);
        // Setup alone does not mean the info has arrived, so the helper waits on getVodInfo
        // becoming non-null, with 10000 as the limit.
        waitUntil(() -> m.movie.getVodInfo() != null, 10000);
        return m;
    }

    /**
     * Reads the current text of a TextView by id; the cast throws ClassCastException if the id
     * names another kind of view.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void movieInfoShowsDetailsProgressPlaysAndTrailerOnlyWithOne() throws Exception {
        MainActivity main = start();
        // Seeded before the browser opens, under "m_" plus the movie id 1001; the 40 here is what
        // the info screen's progress bar must show below.
        MainActivity.vodProgress.put("m_1001", new VodProgress(60000, 40));
        VodActivity browser = browse(main, main.moviesLoadButton).get();
        // Row 1, item 0 is the movie with id 1001, as the play intent below confirms; row 1, item
        // 1 is the second movie used for the no-trailer check.
        MovieInfoActivity m = movie(browser, 1, 0);
        assertEquals(FL, text(m, R.id.name_text));
        // The rating is a float, so it is compared with a 0.01 tolerance.
        assertEquals(3.8f, ((RatingBar) m.findViewById(R.id.rating_bar)).getRating(), 0.01f);
        assertEquals(asList("A courier races across the city against the clock.", "Ann Director", "2021-05-14", "Action, Thriller", "Tom Actor, Eve Actress", "01:42:00"),
                asList(text(m, R.id.plot_text), text(m, R.id.dir_text), text(m, R.id.release_date_text), text(m, R.id.genre_text), text(m, R.id.cast_text), text(m, R.id.time_text)));
        assertEquals(40, m.progressBar.getProgress());
        assertEquals(View.VISIBLE, m.findViewById(R.id.trailer_button).getVisibility());

        // Playing starts VodPlayerActivity with the movie id and stream URL as extras, and records
        // the id in the recent-watch list stored for the DEMO playlist.
        m.findViewById(R.id.play_button).performClick();
        Intent play = shadowOf(m).getNextStartedActivity();
        assertEquals(VodPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1001, play.getIntExtra("key_movie_id", 0));
        assertTrue(play.getStringExtra("key_url").endsWith("/movie/demo/demo/1001.mp4"));
        // After one play the stored list is exactly [1001], with no duplicate entry.
        assertEquals(asList(1001), PlaylistStorage.loadList(DEMO, "movies_recent_watch_", m));

        assertEquals(View.GONE, movie(browser, 1, 1).findViewById(R.id.trailer_button).getVisibility());
    }

    @Test
    public void seriesInfoKeepsSeasonsListAndScrollerInStepAndPlays() throws Exception {
        MainActivity main = start();
        // Keyed by "s_" plus episode id 40001, and the 30 shows up on the first episode row of
        // season 1, so progress belongs to episodes rather than to series 3001.
        MainActivity.vodProgress.put("s_40001", new VodProgress(1000, 30));
        VodActivity browser = browse(main, main.seriesLoadButton).get();
        item(browser, 0, 0).container.performClick();
        SeriesInfoActivity s = next(browser, SeriesInfoActivity.class);
        // Waiting for episodeAdapter instead of the activity means the spinner and lists are
        // checked after the series info has been applied.
        waitUntil(() -> s.episodeAdapter != null, 10000);
        assertEquals("Harbour Lights", text(s, R.id.series_name_text));
        Spinner spinner = s.findViewById(R.id.season_spinner);
        // Two RecyclerViews show the same season: the list with full episode rows and a scroller
        // with episode numbers, and both use EpisodeViewHolder.
        RecyclerView list = s.findViewById(R.id.episode_list_view);
        RecyclerView scroller = s.findViewById(R.id.episode_scroller_view);
        assertEquals(asList("Season 1", "Season 2"), asList(spinner.getItemAtPosition(0), spinner.getItemAtPosition(1)));
        assertEquals(0, s.selectedSeasonIndex);
        EpisodeViewHolder first = (EpisodeViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Harbour Lights - S01E01 - Arrival", first.titleText.getText().toString());
        assertEquals(30, first.progressBar.getProgress());
        // The scroller's first holder shows "1", the episode number, for the same position as the
        // list's first row.
        assertEquals("1", ((EpisodeViewHolder) scroller.findViewHolderForAdapterPosition(0)).numberText.getText().toString());

        // Scrolling the list by 40 pixels must move the scroller by the same offset; the looper is
        // idled so any posted sync has run before the offsets are read.
        list.scrollBy(0, 40);
        shadowOf(getMainLooper()).idle();
        assertTrue(list.computeVerticalScrollOffset() > 0);
        assertEquals(list.computeVerticalScrollOffset(), scroller.computeVerticalScrollOffset());

        // Choosing season 2 swaps the list's data to that season's single episode and updates
        // selectedSeasonIndex; spinner selection is delivered through the looper, hence the idle.
        spinner.setSelection(1);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, s.selectedSeasonIndex);
        assertEquals(1, list.getAdapter().getItemCount());
        EpisodeViewHolder episode = (EpisodeViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Harbour Lights - S02E01 - Return", episode.titleText.getText().toString());

        // The episode click passes the episode id, its index within the season (0), the season
        // index (1) and the .ts stream URL to the player.
        episode.container.performClick();
        Intent play = shadowOf(s).getNextStartedActivity();
        assertEquals(40003, play.getIntExtra("key_episode_id", 0));
        assertEquals(0, play.getIntExtra("key_episode_index", -1));
        assertEquals(1, play.getIntExtra("key_season_index", -1));
        assertTrue(play.getStringExtra("key_url").endsWith("/series/demo/demo/40003.ts"));
        // recentSeries holds series ids, not episode ids: playing episode 40003 puts series 3001
        // at the front.
        assertEquals(3001, (int) MainActivity.recentSeries.get(0));
    }

    @Test
    public void downloadAsksOnceThenShowsProgressAndOpensTheFile() throws Exception {
        MainActivity main = start();
        VodActivity browser = browse(main, main.moviesLoadButton).get();
        MovieInfoActivity m = movie(browser, 1, 0);
        View button = m.findViewById(R.id.download_link_layout);
        // The DownloadTask is read from the listener's data before clicking, so its downloadId can
        // later find the enqueued request in the shadow DownloadManager.
        DownloadTask task = (DownloadTask) ((ActionClickListener3) shadowOf(button).getOnClickListener()).data;
        button.performClick();
        // The first click only asks: the dialog titled Download appears, and nothing is confirmed
        // until its container is clicked.
        InfoDialog dialog = (InfoDialog) ShadowDialog.getLatestDialog();
        assertEquals("Download", dialog.titleView.getText().toString());
        // Confirming closes the dialog and stores download_flag_alert as true, which lets later
        // downloads skip the dialog.
        dialog.containerLayout.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(PrefsHelper.getPreferences(m).getBoolean("download_flag_alert", false));

        ShadowDownloadManager manager = shadowOf((DownloadManager) m.getSystemService(Context.DOWNLOAD_SERVICE));
        // The confirm click enqueued this request; its source is the movie's stream URL, and its
        // file name joins "m_", the id and the movie name.
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(task.downloadId));
        assertEquals(m.movie.getUrl(), request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("/m_1001_Fast Lane.mp4"));
        // The screen polls the manager on the main looper, so idling one second lets a poll see
        // 450 of 1000 bytes, shown as 450 * 100 / 1000 = 45 percent.
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(1000);
        request.setBytesSoFar(450);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("45%", text(m, R.id.download_progress_text));
        assertEquals(45, ((ProgressBar) m.findViewById(R.id.download_progress)).getProgress());
        // While the download is running, a click reports the percentage in a toast.
        button.performClick();
        assertEquals("Downloading: 45%", ShadowToast.getTextOfLatestToast());

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.performClick();
        Intent open = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/*", open.getType());
        assertTrue(open.getData().toString().endsWith("/" + task.downloadId));

        // Remembered: the next download starts without the dialog.
        int requests = manager.getRequestCount();
        movie(browser, 1, 1).findViewById(R.id.download_link_layout).performClick();
        assertEquals(requests + 1, manager.getRequestCount());
        // The latest dialog is still the first one, so no new dialog was built for the second
        // movie while the request count grew by one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void trailerGoesToThePlayerWhenReady() throws Exception {
        MainActivity main = start();
        MovieInfoActivity m = movie(browse(main, main.moviesLoadButton).get(), 1, 0);
        m.findViewById(R.id.trailer_button).performClick();
        YoutubeActivity trailer = next(m, YoutubeActivity.class);
        View view = trailer.findViewById(R.id.trailerPlayer);
        while (!(view instanceof WebViewYouTubePlayer)) view = ((ViewGroup) view).getChildAt(0);
        // sendReady on the bridge runs the player-ready path, after which the activity asks the
        // player to load the trailer id from the movie info.
        new YouTubePlayerBridge((WebViewYouTubePlayer) view).sendReady();
        shadowOf(getMainLooper()).idle();
        String call = shadowOf((WebViewYouTubePlayer) view).getLastLoadedUrl();
        // loadVideo is issued as a javascript: URL, so the last URL loaded into the WebView
        // carries both the call and the video id; the message shows that URL on failure.
        assertTrue(call, call.startsWith("javascript:loadVideo(") && call.contains("aqz-KE-bpKQ"));
    }

    @Test
    public void unreachableDetailsShowTheDefaultError() throws Exception {
        // A separate stub serves this playlist so it can be stopped after the movie list has
        // loaded.
        XtreamStub gone = XtreamStub.start();
        storePlaylist("Gone", "demo", "demo", gone.baseUrl());
        MainActivity main = launch();
        VodActivity browser = browse(main, main.moviesLoadButton).get();
        // Stopping here means the list came from the server, but the detail fetch has nothing to
        // connect to.
        gone.stop();
        item(browser, 1, 0).container.performClick();
        MovieInfoActivity m = next(browser, MovieInfoActivity.class);
        // The failure shows as the default error toast, and getVodInfo stays null rather than
        // holding partial data.
        waitUntil(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNull(m.movie.getVodInfo());
    }
}
