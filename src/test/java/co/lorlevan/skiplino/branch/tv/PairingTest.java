/*
 * Tests two pairing outcomes: a pairing the server answers with status 404, and a pairing with a
 * fullScreen configuration. In the failure case, a socket listener records every ReadyState
 * change. The test then checks that the socket closed and reopened, that the device stayed
 * unpaired, and that the splash screen kept its registration view and a six-digit code.
 */
package co.lorlevan.skiplino.branch.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.device.DeviceAuth;
import app.websocket.ReadyState;
import app.websocket.SocketListener;
import app.websocket.WebSocketClient;

import java.util.ArrayList;
import java.util.List;
import co.lorlevan.skiplino.branch.tv.Activities.FullscreenLayout;
import co.lorlevan.skiplino.branch.tv.Activities.SplashActivity;
import co.lorlevan.skiplino.branch.tv.Activities.Main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PairingTest extends AppFlow {

    @Test
    public void failedPairingShowsRegistrationAgain() throws Exception {
        SplashActivity splash = showCode();
        waitFor(DeviceAuth::isLoggedIn);
        // The listener is added only after login, so it records the state changes that follow the
        // failed pairing.
        List<ReadyState> states = new ArrayList<>();
        WebSocketClient.getInstance().addListener(new SocketListener() {
            @Override
            public void onStateChange(ReadyState state) {
                states.add(state);
            }
        });
        // status=404 makes the admin endpoint answer the pairing with a failure, and no body is
        // sent.
        admin("pair?code=" + code(splash) + "&status=404", null);

        // The socket is opened anew and the same code stays on show.
        waitFor(() -> states.contains(ReadyState.OPEN));
        // The last two states must be OPENING then OPEN, so the socket ends up connected again and
        // not closed.
        assertEquals(List.of(ReadyState.OPENING, ReadyState.OPEN), states.subList(states.size() - 2, states.size()));
        assertTrue(states.containsAll(List.of(ReadyState.CLOSING, ReadyState.CLOSED)));
        assertFalse(DeviceAuth.hasPair(RuntimeEnvironment.getApplication()));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.view_registration).getVisibility());
        assertTrue(code(splash).matches("\\d{6}"));
    }

    @Test
    public void fullScreenLayoutOpensFullscreenLayout() throws Exception {
        pair("stubs/data/tv-fullScreen.json");
        MainActivity main = next(MainActivity.class);
        FullscreenLayout fullscreen = next(FullscreenLayout.class);
        // FullscreenLayout replaces MainActivity, which finishes.
        assertTrue(main.isFinishing());
        assertEquals(View.VISIBLE, fullscreen.findViewById(R.id.newsLayout).getVisibility());
    }
}
