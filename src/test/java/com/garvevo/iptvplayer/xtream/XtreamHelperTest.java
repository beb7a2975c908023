/*
 * Exercises the Xtream parsing and URL helpers against a local stub server, fetching each endpoint
 * over real HTTP with get and feeding the text to the loader under test. setUp builds the player
 * API URL, stores it in preferences, and parses login info into a fresh XtreamPlaylist, so every
 * test starts from a logged-in, empty playlist. The loaders take favourite and history id lists
 * and place special categories ahead of the server's own ones. The URL tests check both the string
 * format and, through status, that the stub answers each URL. tearDown stops the stub after every
 * test.
 */
package com.garvevo.iptvplayer.xtream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prefs.PrefsHelper;
import stubs.XtreamStub;

@RunWith(RobolectricTestRunner.class)
public class XtreamHelperTest {
    /**
     * Robolectric's application context, used for preferences and for the helpers that take a
     * Context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private XtreamStub stub;
    private String api;
    private XtreamPlaylist playlist;

    /**
     * Reads a whole response body as UTF-8; try-with-resources closes the stream even when reading
     * throws.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns only the HTTP status without reading the body, which is enough to show the stub
     * routes the URL.
     */
    static int status(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /**
     * Turns text back into a stream because the load methods take an InputStream rather than a
     * string.
     */
    private static InputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Maps categories, streams or VODs to their names for order-sensitive comparisons. Anything
     * not matched by the first three checks is cast to Vod, so any other type throws
     * ClassCastException.
     */
    private static List<String> names(List<?> items) {
        List<String> out = new ArrayList<>();
        for (Object o : items) out.add(o instanceof LiveCategory ? ((LiveCategory) o).getName() : o instanceof VodCategory ? ((VodCategory) o).getName() : o instanceof LiveStream ? ((LiveStream) o).getName() : ((Vod) o).getName());
        return out;
    }

    @Before
    public void setUp() throws Exception {
        stub = XtreamStub.start();
        api = XtreamHelper.getPlayerApiUrl(stub.baseUrl() + "/", "demo", "demo");
        PrefsHelper.getPreferences(context).edit().putString("player_apip", api).commit();
        // These strings become the special category names the assertions look for, such as All,
        // Fav, History, Recent, Added and Updated.
        playlist = new XtreamPlaylist("p", "Other", "All", "Fav", "History", "Recent", "Added", "Updated");
        // The login info carries the server info that the timeshift test reads back through
        // getLoginInfo.
        playlist.setLoginInfo(XtreamHelper.getLoginInfo(get(api)));
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void liveLoadersFillCategoriesFavoritesAndHistory() throws Exception {
        XtreamHelper.loadLiveCategories(playlist, in(get(XtreamHelper.getLiveCategoriesUrl(api))));
        // The id lists are positional: favourites and history for live and for radio. An id with
        // no matching stream, such as 999, adds nothing, so the live Fav category ends up with one
        // stream.
        XtreamHelper.loadLiveStreams(playlist, in(get(XtreamHelper.getLiveStreamsUrl(api))), Arrays.asList(103, 999), Arrays.asList(202), Arrays.asList(102, 101), Arrays.asList(101));
        // Empty server categories go, in live and in radio; the three special ones stay.
        assertEquals(Arrays.asList("All", "Fav", "History", "News", "Sports"), names(playlist.getLiveCategories()));
        assertEquals(Arrays.asList("All", "Fav", "History", "Radio"), names(playlist.getRadioCategories()));
        // All gathers the four live streams from every server category.
        assertEquals(4, playlist.getLiveCategories().get(0).getLiveStreams().size());
        assertEquals(Arrays.asList("Sports Live"), names(playlist.getLiveCategories().get(1).getLiveStreams()));
        assertTrue(playlist.getLiveCategories().get(1).getLiveStreams().get(0).isFavorite());
        // History follows the order of the given ids rather than the server's order.
        assertEquals(Arrays.asList("News Two", "News One"), names(playlist.getLiveCategories().get(2).getLiveStreams()));
        assertEquals(Arrays.asList("Radio Talk"), names(playlist.getRadioCategories().get(1).getLiveStreams()));
        assertTrue(playlist.getRadioCategories().get(2).getLiveStreams().isEmpty());
    }

    @Test
    public void movieAndSeriesLoadersFillSpecialCategories() throws Exception {
        XtreamHelper.loadMovieCategories(playlist, in(get(XtreamHelper.getVodCategoriesUrl(api))));
        // The first list marks favourites and the second gives the recent-watch order, so Recent
        // shows 1002 before 1001 and Fav holds the one favourite.
        XtreamHelper.loadMovies(playlist, in(get(XtreamHelper.getVodsUrl(api))), Arrays.asList(1004), Arrays.asList(1002, 1001));
        List<VodCategory> movies = playlist.getMovieCategories();
        // Special categories come first, in the order Recent, Fav, Added, followed by the server's
        // categories.
        assertEquals(Arrays.asList("Recent", "Fav", "Added", "Action", "Comedy", "Documentary"), names(movies));
        assertEquals(Arrays.asList("Night Shift", "Fast Lane"), names(movies.get(0).getVods()));
        assertEquals(Arrays.asList("Old Town"), names(movies.get(1).getVods()));
        assertTrue(movies.get(1).getVods().get(0).isFavorite());
        // Added within a week; the server sends seconds (2 and 1 days ago), the model keeps ms.
        assertEquals(Arrays.asList("Fast Lane", "Laugh Track"), names(movies.get(2).getVods()));
        // getAdded is in milliseconds: one day is 86400 s * 1000 = 86400000, and Added lists the
        // older title first.
        assertEquals(86400000L, movies.get(2).getVods().get(1).getAdded() - movies.get(2).getVods().get(0).getAdded());

        Movie movie = (Movie) movies.get(0).getVods().get(1);
        // Watching a movie already in Recent moves it to the front instead of adding a second
        // copy, so the list stays two long.
        playlist.addRecentlyWatchedVod(movie);
        assertEquals(Arrays.asList("Fast Lane", "Night Shift"), names(movies.get(0).getVods()));

        XtreamHelper.loadSeriesCategories(playlist, in(get(XtreamHelper.getSeriesCategoriesUrl(api))));
        // Same argument shape as loadMovies, and the series list gets Updated where movies get
        // Added.
        XtreamHelper.loadSeries(playlist, in(get(XtreamHelper.getSeriesUrl(api))), Arrays.asList(3002), Arrays.asList(3003));
        List<VodCategory> series = playlist.getSeriesCategories();
        assertEquals(Arrays.asList("Recent", "Fav", "Updated", "Drama", "Kids"), names(series));
        assertEquals(Arrays.asList("Quiet Hills"), names(series.get(0).getVods()));
        assertEquals(Arrays.asList("Paper Boats"), names(series.get(1).getVods()));
        assertEquals(Arrays.asList("Harbour Lights"), names(series.get(2).getVods()));
        Series lights = (Series) series.get(2).getVods().get(0);
        // The backdrop comes back as a full URL on the stub's base.
        assertEquals(stub.baseUrl() + "/images/cover.png", lights.getBackdrop());
        // hasRating tells a series with a rating from one without, here Harbour Lights and Paper
        // Boats.
        assertTrue(lights.hasRating());
        assertFalse(series.get(1).getVods().get(0).hasRating());
    }

    @Test
    public void vodAndSeriesInfo() throws Exception {
        // getVodInfoUrl builds the request for movie 1001, and getMovieInfo parses the body into
        // duration, release date, trailer id and backdrop.
        MovieInfo info = XtreamHelper.getMovieInfo(get(XtreamHelper.getVodInfoUrl(api, 1001)));
        assertEquals("01:42:00", info.getDuration());
        assertEquals("2021-05-14", info.getReleaseDate());
        assertEquals("aqz-KE-bpKQ", info.getYoutubeTrailer());
        assertEquals(stub.baseUrl() + "/images/cover.png", info.getBackdrop());

        // getSeriesInfo groups episodes into seasons, and it needs the playlist and context as
        // well as the body.
        List<SeriesSeason> seasons = XtreamHelper.getSeriesInfo(playlist, get(XtreamHelper.getSeriesInfoUrl(api, 3001)), context);
        assertEquals(2, seasons.size());
        assertEquals(2, seasons.get(0).getEpisodes().size());
        SeriesEpisode episode = seasons.get(1).getEpisodes().get(0);
        assertEquals("Harbour Lights - S02E01 - Return", episode.getTitle());
        // The episode URL combines the series path, the playlist credentials, the episode id and
        // its container extension, and the stub serves it.
        assertEquals(stub.baseUrl() + "/series/demo/demo/40003.ts", episode.getUrl());
        assertEquals(200, status(episode.getUrl()));
        // Episodes of a season the server does not list get one titled from the template.
        seasons = XtreamHelper.getSeriesInfo(playlist, get(XtreamHelper.getSeriesInfoUrl(api, 3002)), context);
        assertEquals("Season 1", seasons.get(0).getName());
        assertEquals(2, seasons.get(0).getEpisodes().size());
    }

    @Test
    public void epgListingsDecodeTextAndTimes() throws Exception {
        // Timestamps taken before and after the fetch bracket the call, so the first listing must
        // be on air during it.
        long before = System.currentTimeMillis();
        List<EpgListing> listings = XtreamHelper.getEpgListings(get(XtreamHelper.getEpgListingsUrl(api, 102)));
        assertEquals(4, listings.size());
        long now = System.currentTimeMillis();
        EpgListing first = listings.get(0);
        // The first programme overlaps the request window, and the next one starts exactly when it
        // ends.
        assertTrue(first.getStart() <= now && before < first.getEnd());
        assertEquals(first.getEnd(), listings.get(1).getStart());
        // Either title may come first, and both contain non-ASCII letters, so the decoded text
        // must keep those characters intact.
        assertTrue(Arrays.asList("Nachrichten für alle", "Café Politique").contains(first.getTitle()));
        assertTrue(first.getDescription().endsWith("."));
        // The simple data table endpoint for the same stream returns many more listings, over 50.
        assertTrue(XtreamHelper.getEpgListings(get(XtreamHelper.getSimpleDataTableUrl(api, 102))).size() > 50);
    }

    @Test
    public void playlistDownloadsEpgAndTellsListeners() {
        List<EpgListing> told = new ArrayList<>();
        // prepareEpg marks the EPG id as downloading before any request, so a listener can be
        // registered first.
        playlist.prepareEpg("news1.stub");
        assertTrue(playlist.isDownloadingEpg("news1.stub"));
        playlist.addEpgListener("news1.stub", told::add);
        // The download finishes asynchronously and reports through the main looper, so the loop
        // idles it in 10 ms steps until a listing arrives or 10 seconds pass.
        playlist.downloadEpg("news1.stub", 101, true, context);
        long deadline = System.currentTimeMillis() + 10000;
        while (told.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Exactly one listing reaches the listener, although four are stored.
        assertEquals(1, told.size());
        // On completion the id moves from downloading to downloaded, and the listing given to the
        // listener is one of the stored ones.
        assertFalse(playlist.isDownloadingEpg("news1.stub"));
        assertTrue(playlist.isDownloadedEpg("news1.stub"));
        assertTrue(playlist.getEpgListings("news1.stub").contains(told.get(0)));
        assertEquals(4, playlist.getEpgListings("news1.stub").size());
    }

    @Test
    public void streamAndTimeshiftUrlsPlay() throws Exception {
        // Empty id lists give only the server's streams, with no favourites or history.
        XtreamHelper.loadLiveStreams(playlist, in(get(XtreamHelper.getLiveStreamsUrl(api))), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        LiveStream news = playlist.getLiveCategories().get(0).getLiveStreams().get(0);
        String base = stub.baseUrl();
        // While the stream holds a URL from the response, the format argument does not change it:
        // both m3u8 and ts give the m3u8 URL.
        assertEquals(base + "/live/demo/demo/101.m3u8", news.getUrl("m3u8"));
        assertEquals(base + "/live/demo/demo/101.m3u8", news.getUrl("ts"));
        // With the URL cleared, getUrl builds it from the base, the credentials and the stream id,
        // and the empty format adds no extension.
        news.setUrl(null);
        assertEquals(base + "/demo/demo/101", news.getUrl(""));
        assertEquals(200, status(news.getUrl("")));

        XtreamHelper.loadMovies(playlist, in(get(XtreamHelper.getVodsUrl(api))), new ArrayList<>(), new ArrayList<>());
        // Index 3 skips the three special categories (Recent, Fav, Added) to reach the first
        // server category.
        Movie movie = (Movie) playlist.getMovieCategories().get(3).getVods().get(0);
        assertEquals(base + "/movie/demo/demo/1001.mp4", movie.getUrl());
        assertEquals(200, status(movie.getUrl()));

        ServerInfo server = playlist.getLoginInfo().getServerInfo();
        // The start is one hour ago (3600000 ms), formatted as yyyy-MM-dd:HH-mm, the form the
        // timeshift URL embeds.
        String start = new java.text.SimpleDateFormat("yyyy-MM-dd:HH-mm").format(new java.util.Date(System.currentTimeMillis() - 3600000));
        // After the credentials come the stream id, start, duration 30 and format; the "ts" format
        // gives the path form.
        String shift = XtreamHelper.getTimeShiftUrl(server.getProtocol(), server.getUrl(), server.getPortCalculated(), "demo", "demo", 101, start, 30, "ts");
        assertEquals(base + "/timeshift/demo/demo/30/" + start + "/101.ts", shift);
        assertEquals(200, status(shift));
        // An empty format switches to the timeshift.php query form, with the same values passed as
        // parameters.
        shift = XtreamHelper.getTimeShiftUrl(server.getProtocol(), server.getUrl(), server.getPortCalculated(), "demo", "demo", 101, start, 30, "");
        assertEquals(base + "/streaming/timeshift.php?username=demo&password=demo&stream=101&start=" + start + "&duration=30", shift);
        assertEquals(200, status(shift));
    }
}
