package app.websocket;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The app's one socket to the queue server, on OkHttp's WebSocket. Every frame is a JSON object
 * {"event": name, "data": payload}; a named frame reaches subscribeNamed and addEventListener
 * listeners with the payload as JSON text. Events reach listeners on the main thread. After a
 * failure it retries until connect, disconnect or close is called again.
 */
public class WebSocketClient {

    static final long RECONNECT_DELAY_MS = 5000;

    private static WebSocketClient instance;

    private final OkHttpClient client;
    private Request request;
    private WebSocket webSocket;
    private ReadyState readyState = ReadyState.CLOSED;
    private boolean wasOpen;
    private final PublishSubject<Object> events = PublishSubject.create();
    private final Map<Object, Map<Object, Disposable>> subscriptions = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable reconnect = this::reconnect;

    private WebSocketClient(OkHttpClient.Builder builder, Request request) {
        this.client = builder.build();
        this.request = request;
    }

    /**
     * Makes the client that getInstance returns from now on; the one before it is closed.
     */
    public static synchronized WebSocketClient create(OkHttpClient.Builder builder, Request request) {
        if (instance != null) {
            instance.close();
        }
        instance = new WebSocketClient(builder, request);
        return instance;
    }

    public static synchronized WebSocketClient getInstance() {
        return instance;
    }

    /**
     * Points the client at another URL; it takes effect on the next connect.
     */
    public static synchronized void setClient(Request request) {
        if (instance == null) {
            create(new OkHttpClient.Builder(), request);
        } else {
            instance.request = request;
        }
    }

    public synchronized ReadyState getReadyState() {
        return readyState;
    }

    /**
     * Opens the socket unless it is open or opening; an open socket reports OPEN again, once the
     * caller is done, so a screen that asks after the socket opened still hears of it.
     */
    public synchronized void connect() {
        if (readyState == ReadyState.OPEN) {
            StateEvent open = new StateEvent(ReadyState.OPEN);
            mainHandler.post(() -> post(open));
            return;
        }
        if (readyState == ReadyState.OPENING) {
            return;
        }
        mainHandler.removeCallbacks(reconnect);
        wasOpen = false;
        setState(ReadyState.OPENING);
        open();
    }

    private synchronized void reconnect() {
        setState(ReadyState.RECONNECTING);
        open();
    }

    private void open() {
        long start = SystemClock.elapsedRealtime();
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                if (!isCurrent(socket)) return;
                synchronized (WebSocketClient.this) {
                    wasOpen = true;
                }
                post(new ResponseEvent(response));
                // The handshake's status and round trip, the one timing OkHttp hands out.
                post(new TimedEvent(response.code(), SystemClock.elapsedRealtime() - start));
                setState(ReadyState.OPEN);
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                if (!isCurrent(socket)) return;
                post(new StringEvent(text));
                try {
                    JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
                    JsonElement data = frame.get("data");
                    String payload = data == null || data.isJsonNull() ? null
                            : data.isJsonPrimitive() ? data.getAsString() : data.toString();
                    post(new StringPairEvent(frame.get("event").getAsString(), payload));
                } catch (RuntimeException notAFrame) {
                    // Plain text reaches subscribeMessage listeners only.
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                if (!isCurrent(socket)) return;
                setState(ReadyState.CLOSING);
                socket.close(code, null);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                if (!isCurrent(socket)) return;
                post(new CloseEvent(code, reason));
                setState(ReadyState.CLOSED);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                if (!isCurrent(socket)) return;
                post(new FailureEvent(t));
                boolean opened;
                synchronized (WebSocketClient.this) {
                    opened = wasOpen;
                    webSocket = null;
                }
                setState(opened ? ReadyState.RECONNECT_ATTEMPT : ReadyState.CONNECT_ERROR);
                mainHandler.postDelayed(reconnect, RECONNECT_DELAY_MS);
            }
        });
    }

    private synchronized boolean isCurrent(WebSocket socket) {
        return socket == webSocket;
    }

    /**
     * Closes the socket with a normal close frame; no retry follows.
     */
    public synchronized void disconnect() {
        mainHandler.removeCallbacks(reconnect);
        WebSocket socket = webSocket;
        if (socket != null) {
            setState(ReadyState.CLOSING);
            socket.close(1000, null);
        }
    }

    /**
     * Drops the socket at once; no retry follows.
     */
    public synchronized void close() {
        mainHandler.removeCallbacks(reconnect);
        WebSocket socket = webSocket;
        webSocket = null;
        if (socket != null) {
            socket.cancel();
        }
        if (readyState != ReadyState.CLOSED) {
            setState(ReadyState.CLOSED);
        }
    }

    /**
     * Sends {"event": name, "data": payload}, the payload as JSON when it parses, else as a
     * string. False when there is no open socket.
     */
    public synchronized boolean emit(String name, String payload) {
        if (webSocket == null || readyState != ReadyState.OPEN) {
            return false;
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("event", name);
        JsonElement data;
        try {
            data = JsonParser.parseString(payload);
        } catch (RuntimeException notJson) {
            data = null;
        }
        if (data != null && (data.isJsonObject() || data.isJsonArray())) {
            frame.add("data", data);
        } else {
            frame.addProperty("data", payload);
        }
        return webSocket.send(frame.toString());
    }

    public EventBinder bind(Object source) {
        return new EventBinder(source, this);
    }

    public void addListener(SocketListener listener) {
        bind(listener).registerListener(listener);
    }

    public void addEventListener(String name, StringListener listener) {
        bind(listener).subscribeNamed(name, (event, value) -> listener.onMessage(value));
    }

    /**
     * Delivers each event of eventClass to consumer until the source is unregistered, or, for a
     * fragment, destroyed (an activity's stay: a full-screen layout is re-paired by the handlers
     * of the screens it replaced); listener is the callback the consumer calls. The same
     * subscription made again by the source (the same event class and listener code) replaces the
     * one before it, so a screen that subscribes each time it starts is called once.
     */
    <T> void subscribe(Object source, Class<T> eventClass, Consumer<T> consumer, Object listener) {
        synchronized (subscriptions) {
            Map<Object, Disposable> group = subscriptions.get(source);
            if (group == null) {
                group = new HashMap<>();
                subscriptions.put(source, group);
                if (source instanceof Fragment) {
                    ((Fragment) source).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                        if (event == Lifecycle.Event.ON_DESTROY) unregister(source);
                    });
                }
            }
            Disposable before = group.put(Arrays.asList(eventClass, listener.getClass()),
                    events.filter(eventClass::isInstance).cast(eventClass).subscribe(consumer));
            if (before != null) {
                before.dispose();
            }
        }
    }

    public void unregister(Object source) {
        synchronized (subscriptions) {
            Map<Object, Disposable> group = subscriptions.remove(source);
            if (group != null) {
                group.values().forEach(Disposable::dispose);
            }
        }
    }

    private synchronized void setState(ReadyState state) {
        readyState = state;
        post(new StateEvent(state));
    }

    /**
     * On the main thread at once, so a listener that reacts to a state sees it before the caller
     * goes on; from OkHttp's threads through the main looper.
     */
    private void post(Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            events.onNext(event);
        } else {
            mainHandler.post(() -> events.onNext(event));
        }
    }
}
