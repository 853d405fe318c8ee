/*
 * Stand-in for a branch's queue server, which can't be had here: the REST calls and socket
 * messages the app makes, plus admin calls with which a person pairs a shown code with a TV
 * configuration, calls tickets, sends the disconnect event and drops every connection. It keeps
 * what it is told in memory and computes every answer from it. Start: see README.md.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ServerSocketFactory;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class QueueServer extends Dispatcher {

    private final MockWebServer server = new MockWebServer();
    private final File filesDir;
    private final SecureRandom random = new SecureRandom();
    String requiredVersion = "4.0.0";
    String currentVersion = "4.8.0";
    /** Devices by id, as devices/insert made them. */
    final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** The configuration each paired device was given, by device id. */
    final Map<String, JsonObject> pairs = new LinkedHashMap<>();
    /** Open sockets, with the device id each registered as (null until it does). */
    final Map<WebSocket, String> sockets = new LinkedHashMap<>();
    final List<JsonObject> statuses = new ArrayList<>();
    /** The files asked for, in order. */
    final List<String> served = new ArrayList<>();

    /** Every connection accepted and still open, so that a lost network can be played. */
    private final List<Socket> connections = new CopyOnWriteArrayList<>();

    public QueueServer(File filesDir) {
        this.filesDir = filesDir;
        server.setDispatcher(this);
        server.setServerSocketFactory(new ServerSocketFactory() {
            @Override
            public ServerSocket createServerSocket() throws IOException {
                return new ServerSocket() {
                    @Override
                    public Socket accept() throws IOException {
                        Socket socket = super.accept();
                        connections.removeIf(Socket::isClosed);
                        connections.add(socket);
                        return socket;
                    }
                };
            }

            @Override
            public ServerSocket createServerSocket(int port) throws IOException {
                // Unlike the javax.net contract, which gives a socket bound to the port, this
                // factory throws for every form that takes a port, and only the no-argument form
                // works.
                throw new UnsupportedOperationException();
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog) throws IOException {
                throw new UnsupportedOperationException();
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog, InetAddress address) throws IOException {
                throw new UnsupportedOperationException();
            }
        });
    }

    public static void main(String[] args) throws Exception {
        QueueServer queue = new QueueServer(new File(args.length > 1 ? args[1] : "stubs/data/files"));
        queue.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Queue server stand-in listening on " + queue.baseUrl());
        Thread.currentThread().join();
    }

    public void start(int port) throws IOException {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), port);
    }

    /** Stops listening and drops every connection, as a server that goes away would. */
    public void stop() {
        try {
            server.shutdown();
        } catch (IOException socketThreadsStillEnding) {
            // The port and the connections are closed already; their threads end on their own.
        }
    }

    public String baseUrl() {
        return server.url("/").toString();
    }

    public String socketUrl() {
        return baseUrl().replaceFirst("^http", "ws");
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(new SocketHandler());
        }
        HttpUrl url = request.getRequestUrl();
        String route = request.getMethod() + " " + url.encodedPath();
        String body = request.getBody().readUtf8();
        try {
            switch (route) {
                case "GET /api/app-version":
                    return ok(appVersion(request.getHeader("Host")));
                case "POST /devices/insert":
                    return ok(insertDevice(JsonParser.parseString(body).getAsJsonObject()));
                case "POST /devices/log-device-status":
                    JsonObject status = JsonParser.parseString(body).getAsJsonObject();
                    statuses.add(status);
                    System.out.println("device status: " + status);
                    return ok(JsonNull.INSTANCE);
                case "POST /admin/pair":
                    return admin(pair(url.queryParameter("code"), body, url.queryParameter("status")));
                case "POST /admin/ticket":
                    return admin(send(url.queryParameter("device"), "devices/tickets",
                            response(200, JsonParser.parseString(body))));
                case "POST /admin/drop":
                    // As a lost network does: every connection ends without a word, once this
                    // answer is on its way.
                    List<Socket> dropped = new ArrayList<>(connections);
                    new Thread(() -> {
                        try {
                            Thread.sleep(200);
                            for (Socket socket : dropped) {
                                socket.close();
                            }
                        } catch (Exception alreadyGone) {
                            // the connections end with the process
                        }
                    }).start();
                    return admin("{\"dropped\":" + dropped.size() + "}");
                case "POST /admin/disconnect":
                    return admin(send(url.queryParameter("device"), "disconnect", JsonNull.INSTANCE));
                case "POST /admin/versions":
                    if (url.queryParameter("required") != null) requiredVersion = url.queryParameter("required");
                    if (url.queryParameter("current") != null) currentVersion = url.queryParameter("current");
                    return admin(appVersion(null).toString());
                case "GET /admin/state":
                    return admin(state().toString());
                default:
                    if (url.encodedPath().startsWith("/files/")) {
                        return file(url.pathSegments().subList(1, url.pathSize()));
                    }
                    return new MockResponse().setResponseCode(404);
            }
        } catch (RuntimeException bad) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(bad.getMessage()) + "\n");
        }
    }

    /** The URLs answered are this server's as the caller reached it (host), else its own. */
    private JsonObject appVersion(String host) {
        JsonObject urls = new JsonObject();
        urls.addProperty("api", host == null ? baseUrl() : "http://" + host + "/");
        urls.addProperty("websocket", host == null ? socketUrl() : "ws://" + host + "/");
        JsonObject android = new JsonObject();
        android.addProperty("requiredVersion", requiredVersion);
        android.addProperty("currentVersion", currentVersion);
        android.add("url", urls);
        JsonObject branchTv = new JsonObject();
        branchTv.add("android", android);
        JsonObject data = new JsonObject();
        data.add("BranchTV", branchTv);
        return data;
    }

    private JsonArray insertDevice(JsonObject deviceInfo) {
        String code;
        do {
            code = String.format("%06d", random.nextInt(1_000_000));
        } while (findByCode(code) != null);
        JsonObject device = new JsonObject();
        device.addProperty("_id", "device-" + (devices.size() + 1));
        device.addProperty("name", deviceInfo.has("uid") ? deviceInfo.get("uid").getAsString() : "tv");
        device.addProperty("code", code);
        devices.put(device.get("_id").getAsString(), device);
        System.out.println("device " + device.get("_id").getAsString() + " shows pairing code " + code);
        JsonArray list = new JsonArray();
        list.add(device);
        return list;
    }

    private String findByCode(String code) {
        for (JsonObject device : devices.values()) {
            if (device.get("code").getAsString().equals(code)) {
                return device.get("_id").getAsString();
            }
        }
        return null;
    }

    /**
     * Gives the configuration the device's id and code, with {server} standing for this server's
     * URL, and sends it as devices/pair; a status other than 200 sends that status alone.
     */
    private String pair(String code, String configuration, String status) {
        String id = findByCode(code);
        if (id == null) {
            throw new IllegalArgumentException("no device shows code " + code);
        }
        int statusCode = status == null ? 200 : Integer.parseInt(status);
        if (statusCode != 200) {
            return send(id, "devices/pair", response(statusCode, JsonNull.INSTANCE));
        }
        JsonObject config = JsonParser.parseString(configuration.replace("{server}", baseUrl())).getAsJsonObject();
        config.addProperty("_id", id);
        config.addProperty("code", code);
        pairs.put(id, config);
        return send(id, "devices/pair", response(200, config));
    }

    /**
     * Sends one frame to the sockets registered as the device (an id or a pairing code), or to
     * every registered socket when none is named. Answers how many it reached.
     */
    private String send(String device, String event, JsonElement data) {
        String id = device == null || devices.containsKey(device) ? device : findByCode(device);
        JsonObject frame = new JsonObject();
        frame.addProperty("event", event);
        frame.add("data", data);
        int sent = 0;
        for (Map.Entry<WebSocket, String> socket : sockets.entrySet()) {
            if (socket.getValue() != null && (id == null || id.equals(socket.getValue()))) {
                socket.getKey().send(frame.toString());
                sent++;
            }
        }
        return "{\"sent\":" + sent + "}";
    }

    private static JsonObject response(int statusCode, JsonElement data) {
        JsonObject response = new JsonObject();
        response.addProperty("statusCode", statusCode);
        response.add("data", data);
        return response;
    }

    private JsonObject state() {
        JsonObject state = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject device : devices.values()) {
            JsonObject entry = device.deepCopy();
            String id = device.get("_id").getAsString();
            entry.addProperty("online", sockets.containsValue(id));
            entry.addProperty("paired", pairs.containsKey(id));
            list.add(entry);
        }
        state.add("devices", list);
        JsonArray statusList = new JsonArray();
        statuses.forEach(statusList::add);
        state.add("statuses", statusList);
        state.addProperty("sockets", sockets.size());
        JsonArray servedList = new JsonArray();
        served.forEach(servedList::add);
        state.add("served", servedList);
        return state;
    }

    private MockResponse file(List<String> segments) {
        File file = filesDir;
        for (String segment : segments) {
            if (segment.equals("..")) return new MockResponse().setResponseCode(403);
            file = new File(file, segment);
        }
        served.add(String.join("/", segments));
        System.out.println("served files/" + String.join("/", segments));
        if (!file.isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    private static MockResponse ok(JsonElement data) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(response(200, data).toString());
    }

    private static MockResponse admin(String text) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(text + "\n");
    }

    /** One per socket: remembers which device it registered as and answers devices/register. */
    private class SocketHandler extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (QueueServer.this) {
                sockets.put(webSocket, null);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (QueueServer.this) {
                JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
                if (!"devices/register".equals(frame.get("event").getAsString())) {
                    return;
                }
                JsonObject device = frame.getAsJsonObject("data");
                String id = device.get("_id").getAsString();
                boolean known = devices.containsKey(id);
                sockets.put(webSocket, id);
                JsonObject reply = new JsonObject();
                reply.addProperty("event", "devices/register");
                reply.add("data", response(known ? 200 : 404, new com.google.gson.JsonPrimitive(known ? "registered" : "unknown device")));
                webSocket.send(reply.toString());
                System.out.println("device " + id + (known ? " registered" : " is unknown"));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            synchronized (QueueServer.this) {
                sockets.remove(webSocket);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            synchronized (QueueServer.this) {
                sockets.remove(webSocket);
            }
        }
    }
}
