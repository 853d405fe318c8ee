/*
 * Tests how the board reacts to the connection and to the remote. The offline button must follow
 * server reachability, a destroyed board must ignore events, and a disconnect command must lead to
 * a reconnect. The settings screen and the back key are checked too. Link is a local TCP relay
 * that can be cut. offlineButtonFollowsTheServer points AppConfig.apiUrl at the relay and resets
 * Retrofit before the board opens, so requests built from apiUrl after that go through it. board()
 * pairs the modern configuration and opens MainActivity for the other tests.
 */
package co.lorlevan.skiplino.branch.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.websocket.ReadyState;
import app.websocket.WebSocketClient;
import co.lorlevan.skiplino.branch.tv.Activities.SettingsActivity;
import co.lorlevan.skiplino.branch.tv.Activities.Main.MainActivity;

import app.config.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.QueueServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest extends AppFlow {

    private MainActivity board() throws Exception {
        pair("stubs/data/tv-modern.json");
        return next(MainActivity.class);
    }

    @Test
    public void offlineButtonFollowsTheServer() throws Exception {
        Link link = new Link(server);
        AppConfig.apiUrl = link.url;
        app.network.ApiBase.resetRetrofit();
        MainActivity main = board();
        View offline = main.findViewById(R.id.offlineBtn);

        // Cutting closes every relayed connection and refuses new ones, so the board must show the
        // offline button. Restoring the link lets it reconnect and hide the button.
        link.cut(true);
        waitFor(() -> offline.getVisibility() == View.VISIBLE);
        link.cut(false);
        waitFor(() -> offline.getVisibility() == View.GONE);
        // The socket must be open again by the time the button hides.
        assertEquals(ReadyState.OPEN, WebSocketClient.getInstance().getReadyState());
        callTicket("stubs/data/ticket.json");
        link.close();
    }

    @Test
    public void aBoardTheSystemDestroyedNoLongerAnswersConnectionEvents() throws Exception {
        MainActivity main = board();
        View offline = main.findViewById(R.id.offlineBtn);
        waitFor(() -> offline.getVisibility() == View.GONE);
        // The activity is destroyed as the system would do it, and a LogoutEvent is posted on
        // RxBus. The view kept from before must stay GONE.
        controller(main).pause().stop().destroy();
        app.bus.RxBus.post(new app.event.LogoutEvent());
        runFor(500);
        assertEquals(View.GONE, offline.getVisibility());
    }

    /** A TCP link to the server that can be cut, as when the server or the network goes away. */
    static class Link {
        /**
         * Base URL of the relay, on the port the system chose for its listener.
         */
        final String url;
        /**
         * Port 0 lets the system pick a free port. The socket has a backlog of 50 and listens on
         * the loopback address only.
         */
        private final ServerSocket listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        /**
         * Holds both sockets of every relayed connection so that cut can close them. It is a
         * copy-on-write list because the accept thread adds to it while the test thread iterates
         * over it.
         */
        private final List<Socket> open = new CopyOnWriteArrayList<>();
        /**
         * Written by the test thread and read by the accept thread, so it is volatile.
         */
        private volatile boolean cut;

        Link(QueueServer server) throws IOException {
            url = "http://127.0.0.1:" + listener.getLocalPort() + "/";
            int port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/", "$1"));
            // While the link is not cut, each accepted client gets its own upstream socket and two
            // pump threads, one for each direction. The loop ends with an IOException once the
            // listener is closed.
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        Socket client = listener.accept();
                        // While cut, connections are accepted and closed at once, so the app sees
                        // the server drop them.
                        if (cut) {
                            client.close();
                            continue;
                        }
                        Socket upstream = new Socket("127.0.0.1", port);
                        open.add(client);
                        open.add(upstream);
                        pump(client, upstream);
                        pump(upstream, client);
                    }
                } catch (IOException closed) {
                    // the link is closed
                }
            });
            accept.setDaemon(true);
            accept.start();
        }

        /**
         * Copies bytes on a daemon thread until end of stream or an error, then closes both
         * sockets. When one side closes, the pump in the other direction ends too.
         */
        private void pump(Socket from, Socket to) {
            Thread thread = new Thread(() -> {
                try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        // Each chunk is flushed so that small messages are forwarded without
                        // waiting.
                        out.flush();
                    }
                } catch (IOException dropped) {
                    // one side went away
                } finally {
                    closeQuietly(from);
                    closeQuietly(to);
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        /**
         * Cutting closes and forgets every open connection. Clearing the flag only lets new
         * connections through and does not restore the closed ones.
         */
        void cut(boolean cut) {
            this.cut = cut;
            if (cut) {
                open.forEach(Link::closeQuietly);
                open.clear();
            }
        }

        /**
         * Cuts all connections and closes the listener, which ends the accept thread.
         */
        void close() {
            cut(true);
            closeQuietly(listener);
        }

        /**
         * Close errors are ignored, since the other pump thread may already have closed the same
         * socket.
         */
        private static void closeQuietly(java.io.Closeable closeable) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    @Test
    public void disconnectEventReloadsTheEnvironmentAndReconnects() throws Exception {
        MainActivity main = board();
        callTicket("stubs/data/ticket.json");
        List<ReadyState> states = new java.util.ArrayList<>();
        WebSocketClient.getInstance().addListener(new app.websocket.SocketListener() {
            @Override
            public void onStateChange(ReadyState state) {
                states.add(state);
            }
        });
        // A disconnect command from the admin endpoint must take the socket through OPENING back
        // to OPEN. After that a ticket must still be received and the board must stay open.
        admin("disconnect", null);
        waitFor(() -> states.contains(ReadyState.OPENING) && states.get(states.size() - 1) == ReadyState.OPEN);
        callTicket("stubs/data/ticket.json");
        assertTrue(!main.isFinishing());
    }

    @Test
    public void settingsShowThePairingTheVersionAndTheNetwork() throws Exception {
        MainActivity main = board();
        // DPAD_CENTER on the board opens SettingsActivity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        SettingsActivity settings = next(SettingsActivity.class);
        List<String> texts = texts(settings.getWindow().getDecorView());
        // The settings screen shows the pairing's names and the app version.
        assertTrue(texts.containsAll(List.of("Example Bank", "Main Street", "App Version: 4.8.0")));
        assertTrue(texts.contains("Copyright ©" + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)));

        View network = settings.findViewById(R.id.network_setting);
        // Focusing the network entry shows the network layer. The server connection text fills in
        // later, so the test waits for it.
        network.requestFocus();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.network_layer).getVisibility());
        TextView server = settings.findViewById(R.id.server_connection);
        waitFor(() -> server.getText().length() > 0);

        // After eleven clicks on the network entry the Env item must be visible. Its dialog lists
        // two entries, with Staging second.
        for (int i = 0; i < 11; i++) network.performClick();
        View env = settings.findViewById(R.id.Env);
        assertEquals(View.VISIBLE, env.getVisibility());
        env.performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals("Staging", dialog.getListView().getAdapter().getItem(1));

        // Refresh finishes SettingsActivity.
        settings.findViewById(R.id.refresh).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void firstBackShowsTheToast() throws Exception {
        MainActivity main = board();
        // The first back press only shows the toast and keeps the board open.
        main.onBackPressed();
        assertEquals("Press the back button once again to close the application.", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
    }
}
