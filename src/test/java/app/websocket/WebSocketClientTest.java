/*
 * Tests WebSocketClient against an OkHttp MockWebServer that upgrades the first request to a
 * socket. It covers state changes, routing of named events, the frame format of `emit`,
 * subscriptions tied to a fragment's life, and a connect error when nothing listens. `open()`
 * wires the server end, connects, and waits until both ends are ready before any frame is sent.
 * `tearDown` closes the instance from `getInstance()` and the server, so no socket outlives a
 * test.
 */
package app.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {

    /**
     * A new server for each test instance, so each port and request queue is fresh.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Text frames the server end has received from the app, in order of arrival.
     */
    private final List<String> fromApp = new ArrayList<>();
    /**
     * Set in the server's `onOpen`; stays null until the upgrade completes, which `open()` waits
     * for.
     */
    private WebSocket serverSide;

    @After
    public void tearDown() throws Exception {
        // Closes the client only when one exists.
        if (WebSocketClient.getInstance() != null) {
            WebSocketClient.getInstance().close();
        }
        server.shutdown();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times, 25 ms apart (about five seconds), idling the main looper each
        // round so callbacks posted to the main thread run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A client with its socket open to the test server, serverSide its other end. */
    private WebSocketClient open(List<ReadyState> states) throws Exception {
        // Only one upgrade response is queued, so only one connection per test can succeed.
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                serverSide = webSocket;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                fromApp.add(text);
            }
        }));
        server.start();
        WebSocketClient client = WebSocketBuilder.fromUrl("ws://127.0.0.1:" + server.getPort() + "/")
                .setTimeout(5, TimeUnit.SECONDS).build();
        client.addListener(new SocketListener() {
            @Override
            public void onStateChange(ReadyState state) {
                states.add(state);
            }
        });
        client.connect();
        // Both conditions are needed: OPEN on the app side and a non-null `serverSide`, because
        // frames need the server end.
        waitFor(() -> states.contains(ReadyState.OPEN) && serverSide != null);
        return client;
    }

    @Test
    public void opensReceivesNamedFramesAndEmits() throws Exception {
        List<ReadyState> states = new ArrayList<>();
        List<String> named = new ArrayList<>();
        WebSocketClient client = open(states);
        // Only `devices/tickets` is subscribed, so the `devices/pair` frame sent first must be
        // dropped, leaving one named value.
        client.bind(this).subscribeNamed("devices/tickets", (name, value) -> named.add(value));
        serverSide.send("{\"event\":\"devices/pair\",\"data\":{\"statusCode\":200}}");
        serverSide.send("{\"event\":\"devices/tickets\",\"data\":{\"statusCode\":200}}");
        assertTrue(client.emit("devices/register", "{\"_id\":\"d1\"}"));
        waitFor(() -> named.size() == 1 && fromApp.size() == 1);

        // The listener hears exactly OPENING then OPEN, in that order.
        assertEquals(List.of(ReadyState.OPENING, ReadyState.OPEN), states);
        // The handler receives the frame's `data` part as raw JSON text.
        assertEquals("{\"statusCode\":200}", named.get(0));
        assertEquals("{\"event\":\"devices/register\",\"data\":{\"_id\":\"d1\"}}", fromApp.get(0));
    }

    @Test
    public void aBoardBoundAgainHearsOnceUntilItIsDestroyed() throws Exception {
        WebSocketClient client = open(new ArrayList<>());
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment board = new Fragment();
        screen.getSupportFragmentManager().beginTransaction().add(board, "board").commitNow();
        List<String> heard = new ArrayList<>();
        // Binds the same fragment twice with the same events, yet each frame must be heard once,
        // so a second binding adds no duplicate handlers.
        for (int start = 0; start < 2; start++) {
            client.bind(board).subscribeNamed("devices/pair", (name, value) -> heard.add(value))
                    .subscribeNamed("devices/tickets", (name, value) -> heard.add(value));
        }
        serverSide.send("{\"event\":\"devices/pair\",\"data\":\"pair\"}");
        serverSide.send("{\"event\":\"devices/tickets\",\"data\":\"ticket\"}");
        waitFor(() -> heard.size() == 2);

        // Removing the fragment destroys it, which must end its subscriptions.
        screen.getSupportFragmentManager().beginTransaction().remove(board).commitNow();
        serverSide.send("{\"event\":\"devices/pair\",\"data\":\"again\"}");
        // There is nothing to wait for, since no value should arrive, so the test sleeps a fixed
        // time and then runs the main looper.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("pair", "ticket"), heard);
    }

    @Test
    public void connectErrorWhenNothingListens() throws Exception {
        // Takes a free port and shuts the server down, so connecting to that port is refused.
        server.start();
        int port = server.getPort();
        server.shutdown();
        WebSocketClient client = WebSocketBuilder.fromUrl("ws://127.0.0.1:" + port + "/").build();
        List<ReadyState> states = new ArrayList<>();
        client.addListener(new SocketListener() {
            @Override
            public void onStateChange(ReadyState state) {
                states.add(state);
            }
        });

        client.connect();
        waitFor(() -> states.contains(ReadyState.CONNECT_ERROR));
        // The error state stays readable after the callback has fired.
        assertEquals(ReadyState.CONNECT_ERROR, client.getReadyState());
    }
}
