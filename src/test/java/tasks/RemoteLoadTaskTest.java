package tasks;

import static org.junit.Assert.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.garvevo.iptvplayer.AppFixture;
import com.garvevo.iptvplayer.R;
import com.garvevo.iptvplayer.activities.MainActivity;
import com.garvevo.iptvplayer.xtream.LiveStream;

import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.AppInitializer;
import prefs.PrefsHelper;
import storage.PlaylistStorage;
import stubs.XtreamStub;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoadTaskTest {

    @Test
    public void downloadsFillEveryCacheSlotAndThePlaylist() throws Exception {
        PrefsHelper.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("favorites_" + AppFixture.DEMO, "103,101").commit();
        MainActivity main = AppFixture.start();
        // Slots: 0 live streams, 1 movies, 2 series, 3 live, 4 movie and 5 series categories.
        int[] sizes = {6, 4, 3, 4, 3, 2};
        for (int slot = 0; slot < 6; slot++) {
            try (GZIPInputStream in = PlaylistStorage.openCachedStream(slot, main, AppFixture.DEMO)) {
                JsonNode list = AppInitializer.jsonMapper.readTree(in);
                assertEquals("slot " + slot, sizes[slot], list.size());
            }
        }
        assertEquals(4, MainActivity.playlist.getLiveCategories().get(0).getLiveStreams().size());
        LiveStream favorite = MainActivity.playlist.getLiveCategories().get(1).getLiveStreams().get(0);
        assertEquals(103, favorite.getStreamId());
        assertTrue(favorite.isFavorite());
        assertEquals(6, MainActivity.playlist.getMovieCategories().size());
        assertEquals(5, MainActivity.playlist.getSeriesCategories().size());
    }

    @Test
    public void failedDownloadEndsInCacheError() throws Exception {
        MainActivity main = AppFixture.start();
        XtreamStub down = XtreamStub.start();
        down.stop();
        PrefsHelper.getPreferences(main).edit().putString("player_api" + AppFixture.DEMO, down.baseUrl() + "/player_api.php?username=demo&password=demo").commit();
        PlaylistStorage.clearCached(0, main, AppFixture.DEMO);
        main.liveDirty = true;
        main.executor.submit(() -> main.loadLiveStreams(AppFixture.DEMO, true));
        AppFixture.waitUntil(() -> !main.liveDirty, 20000);
        assertNull(PlaylistStorage.openCachedStream(0, main, AppFixture.DEMO));
        assertEquals(main.getString(R.string.cache_error), ShadowToast.getTextOfLatestToast());
    }
}
