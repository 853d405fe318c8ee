/*
 * Robolectric tests for the ticket board in MainActivity. They check which fragment a paired
 * configuration shows and what the header, media area and highlight panel display. They check how
 * called tickets move between the panel and the list, and how a configuration pushed through the
 * admin pair endpoint updates or replaces the screen on show. ticket() builds each ticket by text
 * substitution on one ticket file, and shown() and text() read the screen back. Layout changes and
 * ticket calls arrive asynchronously, so the tests wait on UI state instead of asserting at once.
 */
package co.lorlevan.skiplino.branch.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.lorlevan.skiplino.branch.tv.Activities.FullscreenLayout;
import co.lorlevan.skiplino.branch.tv.Activities.SettingsActivity;
import co.lorlevan.skiplino.branch.tv.Activities.SplashActivity;
import co.lorlevan.skiplino.branch.tv.Activities.Main.MainActivity;
import co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments.HorizontalTicketFragment;
import co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments.VerticalTicketsFragment;
import co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments.Adapters.ModernTicketsAdapter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BoardTest extends AppFlow {

    /**
     * Builds a ticket by replacing the file's number A012, its id ticket-1 (set to the number, so
     * each ticket is distinct), its desk id desk-3 and its desk name 3. For example,
     * ticket("B002", "2") gives number B002 at desk-2 named 2. Each replace depends on the file's
     * exact quoting and spacing.
     */
    private static String ticket(String number, String desk) throws Exception {
        return read("stubs/data/ticket.json").replace("A012", number).replace("\"ticket-1\"", "\"" + number + "\"")
                .replace("\"desk-3\"", "\"desk-" + desk + "\"").replace("\"name\": \"3\"", "\"name\": \"" + desk + "\"");
    }

    /**
     * Returns the fragment now in the board's container, or null before one is attached.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.containerLayout);
    }

    /**
     * Assumes the id names a TextView. Any other view type throws ClassCastException.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void highlightPanelShowsTheLatestCallAndListsTheOneBefore() throws Exception {
        pair("stubs/data/tv-modernCurrentTicketHighlight.json");
        MainActivity main = next(MainActivity.class);
        waitFor(() -> shown(main) instanceof HorizontalTicketFragment);
        // In the highlight layout the current-ticket panel is shown and the media view is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llCurrentTicket).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mediaView).getVisibility());

        callTicket(ticket("A001", "1"));
        waitFor(() -> text(main, R.id.tvTicket).equals("A001"));
        // The ticket in the panel is not repeated in the list.
        assertFalse(texts(main.findViewById(R.id.rvTickets)).contains("A001"));

        callTicket(ticket("B002", "2"));
        waitFor(() -> text(main, R.id.tvTicket).equals("B002"));
        // Calling B002 moves A001 out of the panel and into the list.
        waitFor(() -> texts(main.findViewById(R.id.rvTickets)).contains("A001"));
        assertEquals("2", text(main, R.id.tvDesk));

        // byDesk history: a new call from desk 1 replaces A001 in the list.
        callTicket(ticket("C003", "1"));
        waitFor(() -> text(main, R.id.tvTicket).equals("C003"));
        // B002 leaves the panel on this call and must show up in the list.
        waitFor(() -> texts(main.findViewById(R.id.rvTickets)).contains("B002"));
        assertFalse(texts(main.findViewById(R.id.rvTickets)).contains("A001"));

        // Recalling B002 from the list takes it into the panel and lists C003 in its place.
        callTicket(ticket("B002", "2"));
        waitFor(() -> text(main, R.id.tvTicket).equals("B002"));
        waitFor(() -> texts(main.findViewById(R.id.rvTickets)).contains("C003"));
        assertFalse(texts(main.findViewById(R.id.rvTickets)).contains("B002"));
    }

    @Test
    public void aShrunkViewportKeepsTheHeaderAndTheNewestRowsThatFit() throws Exception {
        // The adapter is tested alone, with no activity. Five tickets are queued, and the main
        // looper runs three seconds after each one so that any delayed work of the adapter
        // finishes before the next ticket.
        ModernTicketsAdapter adapter = new ModernTicketsAdapter();
        List<app.display.model.TicketType.TicketMessage> called = new java.util.ArrayList<>();
        for (String number : List.of("A001", "B002", "C003", "D004", "E005")) {
            app.model.settings.ApiResponse<app.display.model.TicketType.TicketMessage> response = app.model.settings.ApiResponse.fromJson("{\"statusCode\":200,\"data\":" + ticket(number, number.substring(3)) + "}", app.display.model.TicketType.TicketMessage.class);
            called.add(response.getData());
            adapter.enqueueTicket(called.get(called.size() - 1));
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        }
        // Five tickets plus one header row.
        assertEquals(6, adapter.getItemCount());
        // Rows of 100 px in a 300 px viewport leave room for 300 / 100 = 3 rows.
        adapter.setItemHeight(100);
        adapter.setViewportHeight(300);
        // The header and the two newest tickets.
        assertEquals(3, adapter.getItemCount());
        // Indices 4 and 3 of called are E005 and D004, the last two tickets queued.
        assertTrue(adapter.isQueued(called.get(4)) && adapter.isQueued(called.get(3)));
    }

    @Test
    public void headerComesFromTheConfiguration() throws Exception {
        pair("stubs/data/tv-modernHalfMedia.json");
        MainActivity main = next(MainActivity.class);
        waitFor(() -> shown(main) instanceof HorizontalTicketFragment);
        // The company name, the 24-hour clock format and the news text all come from the
        // half-media configuration.
        assertEquals("Main Street", text(main, R.id.tvCompany));
        assertEquals("HH:mm", ((android.widget.TextClock) main.findViewById(R.id.tcTime)).getFormat24Hour().toString());
        // This layout shows the media view and hides the current-ticket panel.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mediaView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llCurrentTicket).getVisibility());
        assertTrue(text(main, R.id.tvNews).contains("Welcome to Main Street"));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void verticalLayoutListsTicketsOnTheModernAdapter() throws Exception {
        // The test runs on a landscape screen of 960x540 dp.
        pair("stubs/data/tv-vertical.json");
        MainActivity main = next(MainActivity.class);
        waitFor(() -> shown(main) instanceof VerticalTicketsFragment);
        View board = main.findViewById(R.id.activityLayout);
        // The vertical layout is drawn by rotating the whole board view by 90 degrees.
        assertEquals(90f, board.getRotation(), 0f);
        // Turned a quarter about its centre, the board fills the 960x540 screen.
        waitFor(() -> board.getWidth() == 540 && board.getHeight() == 960);
        // A view 540 wide and 960 tall sits at x = (960 - 540) / 2 = 210 and y = (540 - 960) / 2 =
        // -210, so that after turning it covers the screen exactly.
        assertEquals(210f, board.getX(), 0f);
        assertEquals(-210f, board.getY(), 0f);
        assertEquals(View.GONE, main.findViewById(R.id.mediaView).getVisibility());

        callTicket(ticket("A001", "1"));
        waitFor(() -> texts(main.findViewById(R.id.rvTickets)).contains("A001"));
        // The list begins with three header cells, followed by one cell per column for each
        // ticket.
        assertEquals(List.of("Ticket", "Desk", "Service", "A001", "1", "Deposits"), texts(main.findViewById(R.id.rvTickets)));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void rotatedFullScreenFillsTheScreen() throws Exception {
        // The fullscreen configuration is switched to portrait by text substitution. The rotated
        // board is then expected to take the same size and position as the vertical layout.
        pairText(read("stubs/data/tv-fullScreen.json").replace("\"landscape\"", "\"portrait\""));
        next(MainActivity.class);
        // A fullScreen layout opens FullscreenLayout after MainActivity, so the two activities are
        // taken in turn.
        View board = next(FullscreenLayout.class).findViewById(R.id.activityLayout);
        assertEquals(90f, board.getRotation(), 0f);
        waitFor(() -> board.getWidth() == 540 && board.getHeight() == 960);
        assertEquals(210f, board.getX(), 0f);
        assertEquals(-210f, board.getY(), 0f);
    }

    @Test
    public void newConfigurationUpdatesOrReplacesTheShownLayout() throws Exception {
        SplashActivity splash = pair("stubs/data/tv-classic.json");
        // The splash pairing code is kept so that later admin calls can push configurations to
        // this device.
        String code = code(splash);
        MainActivity main = next(MainActivity.class);
        waitFor(() -> shown(main) instanceof HorizontalTicketFragment);
        Fragment first = shown(main);

        // Only the header text changes. The same fragment instance must therefore stay and be
        // updated in place, which the identity check confirms.
        adminText("pair?code=" + code, read("stubs/data/tv-classic.json").replace("\"text\": \"Main Street\"", "\"text\": \"Side Street\""));
        waitFor(() -> text(main, R.id.tvCompany).equals("Side Street"));
        assertTrue(shown(main) == first);

        // The vertical-with-media configuration replaces the fragment and shows the media view.
        admin("pair?code=" + code, "stubs/data/tv-verticalMedia.json");
        waitFor(() -> shown(main) instanceof VerticalTicketsFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mediaView).getVisibility());

        // A fullScreen configuration opens FullscreenLayout and finishes MainActivity.
        admin("pair?code=" + code, "stubs/data/tv-fullScreen.json");
        FullscreenLayout screen = next(FullscreenLayout.class);
        assertTrue(main.isFinishing());

        // The screens it replaced are gone, as on a TV; a new pairing still switches the layout.
        controller(main).pause().stop().destroy();
        controller(splash).pause().stop().destroy();
        // Pairing back to the classic layout from FullscreenLayout must open MainActivity again
        // and finish the fullscreen screen, even though the earlier activities are destroyed.
        admin("pair?code=" + code, "stubs/data/tv-classic.json");
        next(MainActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aReplacedBoardTakesNoMoreTickets() throws Exception {
        SplashActivity splash = pair("stubs/data/tv-classic.json");
        MainActivity main = next(MainActivity.class);
        waitFor(() -> shown(main) instanceof HorizontalTicketFragment);
        HorizontalTicketFragment first = (HorizontalTicketFragment) shown(main);

        admin("pair?code=" + code(splash), "stubs/data/tv-verticalMedia.json");
        waitFor(() -> shown(main) instanceof VerticalTicketsFragment);
        // Records the item counts of both adapters of the replaced HorizontalTicketFragment before
        // any ticket is called.
        int listed = first.ticketsAdapter.getItemCount() + first.modernTicketsAdapter.getItemCount();
        callTicket(ticket("A001", "1"));
        waitFor(() -> texts(main.findViewById(R.id.rvTickets)).contains("A001"));
        // The ticket reaches the new vertical list, while the counts of the old fragment stay
        // unchanged.
        assertEquals(listed, first.ticketsAdapter.getItemCount() + first.modernTicketsAdapter.getItemCount());
    }

    @Test
    public void layoutChangeBehindSettingsIsShownOnReturn() throws Exception {
        SplashActivity splash = pair("stubs/data/tv-classic.json");
        MainActivity main = next(MainActivity.class);
        waitFor(() -> shown(main) instanceof HorizontalTicketFragment);
        // DPAD_CENTER on the board opens SettingsActivity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        next(SettingsActivity.class);
        // MainActivity is paused and stopped, as it would be behind Settings.
        controller(main).pause().stop();

        admin("pair?code=" + code(splash), "stubs/data/tv-vertical.json");
        // The fragment is replaced even though MainActivity is stopped.
        waitFor(() -> shown(main) instanceof VerticalTicketsFragment);
        // Once resumed, the board must still react to a pushed configuration by opening
        // FullscreenLayout.
        controller(main).start().resume();
        admin("pair?code=" + code(splash), "stubs/data/tv-fullScreen.json");
        next(FullscreenLayout.class);
    }
}
