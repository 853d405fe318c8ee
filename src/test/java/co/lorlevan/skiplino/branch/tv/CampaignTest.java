/*
 * Robolectric tests for campaign media and the news bar, both on the board and on
 * FullscreenLayout. They cover image rotation, looping muted video, video walls with a sync time,
 * the idle screen saver, and what happens when the campaign, its media or the logo is missing.
 * Most tests edit a configuration with Gson and pair it through pairText, or push it through the
 * admin pair endpoint. They then check views and Robolectric shadows, or the order of files in
 * served(). servedInOrder is the shared wait condition for media loads, and withScreenSaver builds
 * the configuration used by the two screen saver tests.
 */
package co.lorlevan.skiplino.branch.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import co.lorlevan.skiplino.branch.tv.Activities.FullscreenLayout;
import co.lorlevan.skiplino.branch.tv.Activities.SplashActivity;
import co.lorlevan.skiplino.branch.tv.Activities.Main.MainActivity;
import co.lorlevan.skiplino.branch.tv.views.MediaView;
import app.display.model.SyncResponse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampaignTest extends AppFlow {

    /**
     * Returns true when the given names appear in served() in this order, with other entries
     * allowed between them. For example, served [media1.png, x, media2.png] matches ("media1.png",
     * "media2.png") but not the reverse. With no names it returns true. Checked exceptions become
     * AssertionError so the method can run inside waitFor lambdas.
     */
    private boolean servedInOrder(String... files) {
        try {
            List<String> served = served();
            int at = 0;
            for (String file : served) {
                if (at < files.length && file.equals(files[at])) at++;
            }
            return at == files.length;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void campaignImagesRotateBesideTheNewsBar() throws Exception {
        pair("stubs/data/tv-modernHalfMedia.json");
        MainActivity main = next(MainActivity.class);
        waitFor(() -> servedInOrder("media1.png"));
        // The first wait and then this one show that the images rotate, media1.png before
        // media2.png.
        waitFor(() -> servedInOrder("media1.png", "media2.png"));

        View news = main.findViewById(R.id.newsLayout);
        assertEquals(View.VISIBLE, news.getVisibility());
        TextView text = main.findViewById(R.id.tvNews);
        assertTrue(text.getText().toString().contains("Opening hours 9:00 to 17:00"));
    }

    @Test
    public void oneVideoLoopsMutedThroughTheProxy() throws Exception {
        // The first campaign's media is switched to a single muted video URL.
        JsonObject config = JsonParser.parseString(read("stubs/data/tv-modernHalfMedia.json")).getAsJsonObject();
        JsonObject media = config.getAsJsonObject("configurations").getAsJsonObject("layout").getAsJsonArray("campaigns")
                .get(0).getAsJsonObject().getAsJsonObject("options").getAsJsonObject("media");
        media.addProperty("type", "video");
        media.addProperty("muted", true);
        JsonArray urls = new JsonArray();
        urls.add("{server}files/clip.mp4");
        media.add("urls", urls);
        pairText(config.toString());
        MainActivity main = next(MainActivity.class);
        android.view.ViewGroup mediaView = main.findViewById(R.id.mediaView);
        // The VideoView is expected to be the first child of the media view.
        android.widget.VideoView video = (android.widget.VideoView) mediaView.getChildAt(0);
        org.robolectric.shadows.ShadowVideoView shadow = org.robolectric.Shadows.shadowOf(video);
        // {server} must have been resolved to the test server's base URL by the time the video
        // path is set.
        waitFor(() -> (server.baseUrl() + "files/clip.mp4").equals(shadow.getVideoPath()));
        assertEquals(View.VISIBLE, video.getVisibility());

        // A new MediaPlayer is handed to the prepared listener. It must come out looping with left
        // volume 0, which is how the muted setting is checked.
        android.media.MediaPlayer player = new android.media.MediaPlayer();
        shadow.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
        assertEquals(0f, org.robolectric.Shadows.shadowOf(player).getLeftVolume(), 0f);
    }

    @Test
    public void fullScreenWallShiftsTheMediaAndSyncTimeRestartsIt() throws Exception {
        JsonObject config = JsonParser.parseString(read("stubs/data/tv-fullScreen.json")).getAsJsonObject();
        JsonObject layout = config.getAsJsonObject("configurations").getAsJsonObject("layout");
        // A wall of one row and two columns, with this screen in column 1. The media is shifted
        // one screen width to the left, and the window is made two screens wide.
        JsonObject wall = JsonParser.parseString("{\"dimensions\":{\"rows\":1,\"columns\":2},\"position\":{\"rows\":0,\"columns\":1}}").getAsJsonObject();
        JsonObject options = layout.getAsJsonArray("campaigns").get(0).getAsJsonObject().getAsJsonObject("options");
        options.add("wall", wall);
        JsonObject media = options.getAsJsonObject("media");
        media.addProperty("type", "video");
        JsonArray urls = new JsonArray();
        urls.add("{server}files/first.mp4");
        urls.add("{server}files/second.mp4");
        media.add("urls", urls);
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // The sync time is set 8 seconds ahead, formatted as UTC ISO-8601 with milliseconds.
        layout.addProperty("syncTime", iso.format(new java.util.Date(java.time.Instant.now().toEpochMilli() + 8000)));
        pairText(config.toString());
        next(MainActivity.class);
        FullscreenLayout screen = next(FullscreenLayout.class);

        android.view.ViewGroup mediaView = screen.findViewById(R.id.mediaView);
        // Converts the screen width from dp to px. At density 1, for example, 960 dp gives 960, so
        // x must be -960 and the window width 1920.
        int screenWidth = app.date.LayoutUtils.dpToPx(screen, (int) app.date.LayoutUtils.getScreenWidthDp(screen));
        assertEquals(-screenWidth, mediaView.getX(), 1f);
        assertEquals(2 * screenWidth, screen.getWindow().getAttributes().width, 2f);

        // The playlist moves on when a video ends; at the sync time it starts over.
        org.robolectric.shadows.ShadowVideoView video = org.robolectric.Shadows.shadowOf((android.widget.VideoView) mediaView.getChildAt(0));
        assertEquals(server.baseUrl() + "files/first.mp4", video.getVideoPath());
        // Firing the completion listener by hand moves the playlist on to the second URL.
        video.getOnCompletionListener().onCompletion(new android.media.MediaPlayer());
        assertEquals(server.baseUrl() + "files/second.mp4", video.getVideoPath());
        waitFor(() -> video.getVideoPath().endsWith("first.mp4"));
    }

    @Test
    public void campaignWithoutMediaKeepsTheBoardAndTheNewsBar() throws Exception {
        JsonObject config = JsonParser.parseString(read("stubs/data/tv-classic.json")).getAsJsonObject();
        config.getAsJsonObject("configurations").getAsJsonObject("layout").getAsJsonArray("campaigns")
                .get(0).getAsJsonObject().getAsJsonObject("options").remove("media");
        pairText(config.toString());
        MainActivity main = next(MainActivity.class);
        // The news is checked again every second.
        runFor(2500);
        // 2500 ms covers at least two of those checks, and the bar must still be visible
        // afterwards. The ticket call after it must also still go through.
        assertEquals(View.VISIBLE, main.findViewById(R.id.newsLayout).getVisibility());
        callTicket("stubs/data/ticket.json");
    }

    @Test
    public void videoAfterImagesIsNotCoveredByThem() throws Exception {
        JsonObject config = JsonParser.parseString(read("stubs/data/tv-modernHalfMedia.json")).getAsJsonObject();
        JsonObject media = config.getAsJsonObject("configurations").getAsJsonObject("layout").getAsJsonArray("campaigns")
                .get(0).getAsJsonObject().getAsJsonObject("options").getAsJsonObject("media");
        // Each image lasts 500 ms in this configuration.
        media.addProperty("duration", 500);
        SplashActivity splash = pairText(config.toString());
        MainActivity main = next(MainActivity.class);
        waitFor(() -> servedInOrder("media1.png"));
        // The same JsonObject is edited into a video and pushed again, so it still carries the 500
        // ms duration.
        media.addProperty("type", "video");
        JsonArray urls = new JsonArray();
        urls.add("{server}files/clip.mp4");
        media.add("urls", urls);
        adminText("pair?code=" + code(splash), config.toString());
        android.view.ViewGroup mediaView = main.findViewById(R.id.mediaView);
        // Child 0 is expected to be the video and child 1 the image view.
        waitFor(() -> mediaView.getChildAt(0).getVisibility() == View.VISIBLE);
        // Past the images' duration the video is still the one shown.
        runFor(1500);
        // 1500 ms is three image durations, long enough for an image timer to have fired and shown
        // the image over the video.
        assertEquals(View.GONE, mediaView.getChildAt(1).getVisibility());
    }

    @Test
    public void withoutCampaignTheDefaultMediaShowsAndTheBarHides() throws Exception {
        JsonObject none = JsonParser.parseString(read("stubs/data/tv-modernHalfMedia.json")).getAsJsonObject();
        // An empty campaigns array must make the board load default.png and hide the news bar.
        none.getAsJsonObject("configurations").getAsJsonObject("layout").add("campaigns", new JsonArray());
        pairText(none.toString());
        MainActivity main = next(MainActivity.class);
        waitFor(() -> servedInOrder("default.png"));
        waitFor(() -> main.findViewById(R.id.newsLayout).getVisibility() == View.GONE);
    }

    /** The classic board whose campaign opens the screen saver 1.5 s after the last ticket. */
    private static String withScreenSaver() throws Exception {
        JsonObject idle = JsonParser.parseString(read("stubs/data/tv-classic.json")).getAsJsonObject();
        JsonObject saver = idle.getAsJsonObject("configurations").getAsJsonObject("layout").getAsJsonArray("campaigns")
                .get(0).getAsJsonObject().getAsJsonObject("options").getAsJsonObject("idle");
        saver.addProperty("active", true);
        saver.addProperty("delay", 1500);
        return idle.toString();
    }

    @Test
    public void idleScreenSaverOpensAndATicketClosesIt() throws Exception {
        pairText(withScreenSaver());
        next(MainActivity.class);
        // The countdown runs from the last ticket called.
        callTicket("stubs/data/ticket.json");
        // The screen saver is a FullscreenLayout with its screenSaver flag set, and it plays
        // campaign media, such as media2.png.
        FullscreenLayout screen = next(FullscreenLayout.class);
        assertTrue(screen.screenSaver);
        waitFor(() -> servedInOrder("media2.png"));

        // A second ticket with both its number and its id changed closes the screen saver.
        callTicket(read("stubs/data/ticket.json").replace("A012", "A013").replace("ticket-1", "ticket-2"));
        waitFor(screen::isFinishing);
    }

    @Test
    public void aReplacedBoardLeavesNoScreenSaverBehind() throws Exception {
        SplashActivity splash = pairText(withScreenSaver());
        MainActivity main = next(MainActivity.class);
        callTicket("stubs/data/ticket.json");
        // The vertical board that replaces it has the screen saver off.
        adminText("pair?code=" + code(splash), read("stubs/data/tv-vertical.json"));
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.containerLayout) instanceof co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments.VerticalTicketsFragment);
        // 2500 ms is longer than the 1500 ms idle delay of the replaced board.
        runFor(2500);
        // getNextStartedActivity removes each intent as it returns it, so the loop checks every
        // activity started on the application and fails if any of them is FullscreenLayout.
        for (Intent started; (started = org.robolectric.Shadows.shadowOf(main.getApplication()).getNextStartedActivity()) != null; ) {
            assertTrue(!started.getComponent().getClassName().equals(FullscreenLayout.class.getName()));
        }
    }

    @Test
    public void newsShowsBesideTheLogoPlaceholderWithoutALogo() throws Exception {
        JsonObject config = JsonParser.parseString(read("stubs/data/tv-classic.json")).getAsJsonObject();
        config.getAsJsonObject("configurations").getAsJsonObject("layout").getAsJsonObject("options").remove("logo");
        pairText(config.toString());
        MainActivity main = next(MainActivity.class);
        waitFor(() -> ((TextView) main.findViewById(R.id.tvNews)).getText().toString().contains("Welcome to Main Street"));
        runFor(1500);
    }

    @Test
    public void screenSaverWithoutLogoShowsTheNewsAndWithoutCampaignCloses() throws Exception {
        pair("stubs/data/tv-classic.json");
        MainActivity main = next(MainActivity.class);
        // Copies the stored pair data and edits it. It is then given to FullscreenLayout through
        // the INTENT_PAIR_DATA extra with isScreenSaver set, which opens the screen saver without
        // waiting for the idle timer.
        JsonObject data = JsonParser.parseString(app.device.DeviceAuth.getPair(main).toString()).getAsJsonObject();
        JsonObject layout = data.getAsJsonObject("configurations").getAsJsonObject("layout");
        layout.getAsJsonObject("options").remove("logo");
        Intent saver = new Intent(main, FullscreenLayout.class).putExtra("isScreenSaver", true);
        FullscreenLayout screen = Robolectric.buildActivity(FullscreenLayout.class, saver.putExtra("INTENT_PAIR_DATA", data.toString())).setup().get();
        // Without a logo, the screen saver still shows the news bar.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.newsLayout).getVisibility());

        layout.add("campaigns", new JsonArray());
        // The same Intent is reused. putExtra replaces INTENT_PAIR_DATA with data that has no
        // campaigns, and the screen saver must finish at once.
        screen = Robolectric.buildActivity(FullscreenLayout.class, saver.putExtra("INTENT_PAIR_DATA", data.toString())).setup().get();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aShorterMediaItemStartsFromItsFirstUrl() throws Exception {
        pair("stubs/data/tv-modernHalfMedia.json");
        MediaView mediaView = next(MainActivity.class).findViewById(R.id.mediaView);
        String item = "{\"type\":\"image\",\"urls\":[%s],\"duration\":60000,\"gravity\":\"aspectFit\"}";
        // A 60000 ms duration keeps the three images from rotating while the test runs.
        SyncResponse.MediaItem three = app.config.AppConfig.getGson().fromJson(String.format(item, "\"a.png\",\"b.png\",\"c.png\""), SyncResponse.MediaItem.class);
        // The campaign's two images left the index at 0 or 1; three images take it past 0.
        mediaView.setMedia(three);
        // The one-URL item must be shown from its first URL, which the wait confirms when only.png
        // is served.
        mediaView.setMedia(app.config.AppConfig.getGson().fromJson(String.format(item, "\"" + server.baseUrl() + "files/only.png\""), SyncResponse.MediaItem.class));
        waitFor(() -> servedInOrder("only.png"));
    }
}
