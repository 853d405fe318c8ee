package co.lorlevan.skiplino.branch.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import app.config.AppConfig;
import app.display.model.TicketType;
import app.model.settings.ApiResponse;
import app.tts.ClipPlayer;
import co.lorlevan.skiplino.branch.tv.Activities.Main.MainActivity;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubs.TvShadows;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest extends AppFlow {

    /**
     * Kept so tests can reach its board fragment and hand it to ClipPlayer.
     */
    private MainActivity main;

    /**
     * Pairs, builds MainActivity, and takes the last TextToSpeech created, so languages must be
     * made available before calling it.
     */
    private ShadowTextToSpeech speech() throws Exception {
        pair("stubs/data/tv-classic.json");
        main = next(MainActivity.class);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return shadowOf(tts);
    }

    /**
     * Wraps ticket JSON in the statusCode/data envelope and applies `initIsoLanguage`, giving the
     * text the app is expected to speak.
     */
    private static TicketType.TicketMessage parse(String json) {
        ApiResponse<TicketType.TicketMessage> response = ApiResponse.fromJson("{\"statusCode\":200,\"data\":" + json + "}", TicketType.TicketMessage.class);
        return response.getData().initIsoLanguage();
    }

    @Test
    public void ticketsAreSpokenInTurnWithTheirTemplateOrTheirText() throws Exception {
        // The TV's speech engine has English and French voices; German it lacks.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("fr"));
        ShadowTextToSpeech tts = speech();
        String english = read("stubs/data/ticket.json");
        String french = english.replace("\"en\"", "\"fr\"").replace("A012", "F001");
        // Adds a `textToSpeech` field, which must be spoken word for word instead of the template.
        String given = english.replace("\"language\": \"en\"", "\"language\": \"en\", \"textToSpeech\": \"Number twelve, desk three\"");
        String german = english.replace("\"en\"", "\"de\"").replace("A012", "D001");

        callTicket(english);
        // The other tickets are sent only after the first is spoken; all four must then come out
        // in sending order.
        waitFor(() -> tts.getSpokenTextList().size() == 1);
        callTicket(french);
        callTicket(given);
        callTicket(german);
        waitFor(() -> tts.getSpokenTextList().size() == 4);

        assertEquals(List.of(parse(english).toString(), parse(french).toString(), "Number twelve, desk three",
                parse(german.replace("\"de\"", "\"en\"")).toString()), tts.getSpokenTextList());
        // The engine is left on English after the German ticket falls back.
        assertEquals(Locale.ENGLISH.getLanguage(), tts.getCurrentLanguage().getLanguage());
    }

    @Test
    @Config(shadows = TvShadows.TvMediaPlayer.class)
    public void arabicTicketPlaysItsClipsOnDiskInTurn() throws Exception {
        ShadowTextToSpeech tts = speech();
        File clips = new File(RuntimeEnvironment.getApplication().getFilesDir(), "TTS/ar");
        // Clip files land under `files/TTS/ar` after pairing; the test waits until the ones it
        // needs exist.
        waitFor(() -> new File(clips, "B.mp3").isFile() && new File(clips, "5.mp3").isFile());
        // Clears any plays recorded before this ticket.
        TvShadows.TvMediaPlayer.played.clear();

        // B105 at desk 5: the voice archives have no 105.mp3, so that clip is skipped.
        String arabic = read("stubs/data/ticket.json").replace("\"en\"", "\"ar\"").replace("A012", "B105")
                .replace("\"name\": \"3\"", "\"name\": \"5\"");
        // For B105 at desk 5, the names run: phrase, B, 105, phrase, 5. `105` is one item with no
        // file, so four clips play. The two phrase names are read from the list rather than
        // written out.
        String[] names = parse(arabic).getSpeechText().split(",");
        assertEquals("105", names[2]);
        callTicket(arabic);
        waitFor(() -> TvShadows.TvMediaPlayer.played.size() == 4 && ClipPlayer.pendingPlayers.isEmpty());
        assertEquals(List.of(names[0] + ".mp3", "B.mp3", names[3] + ".mp3", "5.mp3"), TvShadows.TvMediaPlayer.played);
        // Playing clips means nothing goes through TextToSpeech.
        assertEquals(0, tts.getSpokenTextList().size());
    }

    @Test
    @Config(shadows = TvShadows.TvMediaPlayer.class)
    public void arabicTicketWithNoClipOnDiskIsSpokenInEnglishAndTheNextOneStillIs() throws Exception {
        ShadowTextToSpeech tts = speech();
        File clips = new File(RuntimeEnvironment.getApplication().getFilesDir(), "TTS/ar");
        waitFor(() -> new File(clips, "A.mp3").isFile() && new File(clips, "5.mp3").isFile());
        // Deletes every downloaded clip, so none of this ticket's names has a file.
        for (File clip : clips.listFiles()) {
            assertTrue(clip.delete());
        }

        String arabic = read("stubs/data/ticket.json").replace("\"en\"", "\"ar\"");
        callTicket(arabic);
        waitFor(() -> tts.getSpokenTextList().size() == 1);
        // With no clip on disk, the ticket is spoken with the English text.
        assertEquals(parse(arabic.replace("\"ar\"", "\"en\"")).toString(), tts.getSpokenTextList().get(0));
        // A second ticket with a new number and id must still be spoken, so the failed clip list
        // does not block the queue.
        callTicket(read("stubs/data/ticket.json").replace("A012", "A013").replace("ticket-1", "ticket-2"));
        waitFor(() -> tts.getSpokenTextList().size() == 2);
    }

    @Test
    @Config(shadows = TvShadows.TvMediaPlayer.class)
    public void queuedClipListsPlayInTurnPastAnEmptyClipOrAListWithNoneOnDisk() throws Exception {
        speech();
        File clips = new File(RuntimeEnvironment.getApplication().getFilesDir(), "TTS/ar");
        waitFor(() -> new File(clips, "A.mp3").isFile() && new File(clips, "5.mp3").isFile());
        // A zero-byte clip that must be passed over without stopping its list.
        assertTrue(new File(clips, "empty.mp3").createNewFile());
        TvShadows.TvMediaPlayer.played.clear();

        // Each list joins the shared queue as the board adds it; the first plays at once.
        for (String names : List.of("B, empty, 5", "none,gone", "A")) {
            // Spaces around the commas in `"B, empty, 5"` still match `B.mp3` and `5.mp3`. The
            // expected result, B, 5, A, skips the empty clip and the whole list with no files.
            ClipPlayer.pendingPlayers.add(new ClipPlayer("ar", names, main));
        }
        // Copied before the queue drains, so each player can be checked afterwards.
        List<ClipPlayer> lists = List.copyOf(ClipPlayer.pendingPlayers);
        waitFor(() -> TvShadows.TvMediaPlayer.played.size() == 3 && ClipPlayer.pendingPlayers.isEmpty());
        assertEquals(List.of("B.mp3", "5.mp3", "A.mp3"), TvShadows.TvMediaPlayer.played);
        for (ClipPlayer list : lists) {
            // Every list's MediaPlayer must reach END, including those that played nothing.
            assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(list.player).getState());
        }
    }

    @Test
    public void chimeAndVoiceFollowTheTicketGroupsOptions() throws Exception {
        ShadowTextToSpeech tts = speech();
        androidx.fragment.app.Fragment board = main.getSupportFragmentManager().findFragmentById(R.id.containerLayout);
        // The chime pool is a private field of the board's superclass, reached by reflection.
        java.lang.reflect.Field field = board.getClass().getSuperclass().getDeclaredField("soundPool");
        field.setAccessible(true);
        org.robolectric.shadows.ShadowSoundPool sounds = shadowOf((android.media.SoundPool) field.get(board));
        // Marks the chime as loaded so that a play call is recorded.
        sounds.notifyResourceLoaded(R.raw.sound_of_doorbell, true);

        // `callTicket` takes a file path here; it reads the file itself.
        callTicket("stubs/data/ticket.json");
        waitFor(() -> tts.getSpokenTextList().size() == 1);
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_of_doorbell));

        // A ticket of a group with both off is neither chimed nor spoken.
        sounds.clearPlayed();
        // Re-pairs the same device code with a configuration whose voice and peep options are off.
        String quiet = read("stubs/data/tv-classic.json").replace("\"voice\": true", "\"voice\": false").replace("\"peep\": true", "\"peep\": false");
        adminText("pair?code=" + app.device.DeviceAuth.getDevice(main).getCode(), quiet);
        // Waits until the stored pair shows the new options before calling the next ticket.
        waitFor(() -> app.device.DeviceAuth.getPair(main).toString().contains("\"peep\":false"));
        callTicket(read("stubs/data/ticket.json").replace("A012", "A013").replace("ticket-1", "ticket-2"));
        // Waits for the ticket to show in the list, proving it arrived, before checking that
        // nothing new was spoken or chimed.
        waitFor(() -> texts(main.findViewById(R.id.rvTickets)).contains("A013"));
        assertEquals(1, tts.getSpokenTextList().size());
        assertTrue(!sounds.wasResourcePlayed(R.raw.sound_of_doorbell));
    }
}
