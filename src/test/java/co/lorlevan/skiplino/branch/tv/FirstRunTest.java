/*
 * Takes a fresh install through the splash screen. Once DeviceAuth reports a login, the code on
 * show is sent to the admin pair endpoint with the classic configuration, and the admin reply must
 * contain "sent":1. MainActivity then shows HorizontalTicketFragment, and a called ticket must
 * appear in the list.
 */
package co.lorlevan.skiplino.branch.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.device.DeviceAuth;
import co.lorlevan.skiplino.branch.tv.Activities.SplashActivity;
import co.lorlevan.skiplino.branch.tv.Activities.Main.MainActivity;
import co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments.HorizontalTicketFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest extends AppFlow {

    @Test
    public void versionCheckThenPairingCodeThenBoard() throws Exception {
        SplashActivity splash = showCode();
        waitFor(DeviceAuth::isLoggedIn);

        assertTrue(admin("pair?code=" + code(splash), "stubs/data/tv-classic.json").contains("\"sent\":1"));
        MainActivity main = next(MainActivity.class);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.containerLayout) instanceof HorizontalTicketFragment);

        callTicket("stubs/data/ticket.json");
        waitFor(() -> texts(main.findViewById(R.id.rvTickets)).contains("A012"));
        // The list holds the header cells Ticket, Desk and Service, then the ticket's number A012,
        // desk 3 and service Deposits.
        assertEquals(java.util.List.of("Ticket", "Desk", "Service", "A012", "3", "Deposits"), texts(main.findViewById(R.id.rvTickets)));
    }
}
