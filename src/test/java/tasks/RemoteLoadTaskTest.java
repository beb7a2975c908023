/*
 * Starts the app through AppFixture, then opens each of the six gzip-compressed cache slots that
 * PlaylistStorage holds for the DEMO playlist and checks that each one parses as JSON with the
 * expected number of entries.
 */
package tasks;

import static org.junit.Assert.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.garvevo.iptvplayer.AppFixture;
import com.garvevo.iptvplayer.activities.MainActivity;

import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppInitializer;
import storage.PlaylistStorage;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoadTaskTest {

    @Test
    public void downloadsFillEveryCacheSlot() throws Exception {
        MainActivity main = AppFixture.start();
        // Slots: 0 live streams, 1 movies, 2 series, 3 live, 4 movie and 5 series categories.
        int[] sizes = {6, 4, 3, 4, 3, 2};
        for (int slot = 0; slot < 6; slot++) {
            // Each stream is closed before the next slot is opened.
            try (GZIPInputStream in = PlaylistStorage.openCachedStream(slot, main, AppFixture.DEMO)) {
                JsonNode list = AppInitializer.jsonMapper.readTree(in);
                assertEquals("slot " + slot, sizes[slot], list.size());
            }
        }
    }
}
