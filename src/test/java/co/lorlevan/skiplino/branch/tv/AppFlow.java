package co.lorlevan.skiplino.branch.tv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.config.AppConfig;
import app.device.DeviceAuth;
import app.network.ApiBase;
import app.websocket.WebSocketClient;
import co.lorlevan.skiplino.branch.tv.Activities.PreSplashActivity;
import co.lorlevan.skiplino.branch.tv.Activities.SplashActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.QueueServer;

/**
 * What the tests share: the queue server stand-in the app's URLs point at, a main looper run in
 * real time, and the activities the app starts, built as Android would build them.
 */
public abstract class AppFlow {
    protected QueueServer server;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        // The TV's clock shows the real time.
        android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
        server = new QueueServer(new File("stubs/data/files"));
        server.start(0);
        AppConfig.apiUrl = AppConfig.fallbackApiUrl = AppConfig.stagingApiUrl = server.baseUrl();
        AppConfig.socketUrl = AppConfig.fallbackSocketUrl = AppConfig.stagingSocketUrl = server.socketUrl();
        AppConfig.activeApiUrl = AppConfig.activeSocketUrl = null;
        // A process per run on a TV: what the app keeps in statics starts afresh.
        AppConfig.serverConfig = null;
        AppConfig.debugMode = false;
        DeviceAuth.setLoggedIn(false);
        ApiBase.resetRetrofit();
    }

    @After
    public void stopServer() throws Exception {
        // Finishing activities leave the app's shared bus alone, as their handlers check.
        for (ActivityController<? extends Activity> activity : started) {
            activity.get().finish();
        }
        if (WebSocketClient.getInstance() != null) {
            WebSocketClient.getInstance().close();
        }
        server.stop();
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // One task at a time, as Android's looper runs them, so an activity the app starts is
        // built before the tasks queued after its start.
        // When nothing is due, the looper's clock catches up with the real time gone by.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Real time: inside Robolectric's sandbox System.currentTimeMillis is the looper's clock.
        long deadline = java.time.Instant.now().toEpochMilli() + 15000;
        long clock = java.time.Instant.now().toEpochMilli();
        boolean ok;
        while (!(ok = done.getAsBoolean()) && java.time.Instant.now().toEpochMilli() < deadline) {
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                Thread.sleep(5);
                long now = java.time.Instant.now().toEpochMilli();
                looper.idleFor(Duration.ofMillis(Math.min(now - clock, 100)));
                clock = now;
            }
        }
        assertTrue(ok);
    }

    /** Runs the app for this many milliseconds of real time. */
    protected static void runFor(long millis) throws InterruptedException {
        long later = java.time.Instant.now().toEpochMilli() + millis;
        waitFor(() -> java.time.Instant.now().toEpochMilli() > later);
    }

    /** Waits for the app to start an activity of this class and builds it from the intent. */
    protected <A extends Activity> A next(Class<A> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return build(type, started[0]);
    }

    protected <A extends Activity> A build(Class<A> type, Intent intent) {
        ActivityController<A> activity = Robolectric.buildActivity(type, intent).setup();
        started.add(activity);
        return activity.get();
    }

    /** Drives a built activity through its lifecycle, as another screen covering it would. */
    protected ActivityController<? extends Activity> controller(Activity activity) {
        return started.stream().filter(built -> built.get() == activity).findFirst().get();
    }

    protected String admin(String command, String bodyFile) throws Exception {
        return adminText(command, bodyFile == null ? "" : read(bodyFile));
    }

    protected static String read(String file) throws java.io.IOException {
        return new String(Files.readAllBytes(new File(file).toPath()), java.nio.charset.StandardCharsets.UTF_8);
    }

    protected String adminText(String command, String text) throws Exception {
        RequestBody body = RequestBody.create(null, text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        Request request = new Request.Builder().url(server.baseUrl() + "admin/" + command).post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Calls a ticket (a file, or its JSON) on the paired TV once its socket is registered. */
    protected void callTicket(String ticket) throws Exception {
        String json = ticket.startsWith("{") ? ticket : read(ticket);
        waitFor(() -> {
            try {
                return adminText("ticket", json).contains("\"sent\":1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The files the stand-in has served so far. */
    protected List<String> served() throws Exception {
        List<String> files = new ArrayList<>();
        Request request = new Request.Builder().url(server.baseUrl() + "admin/state").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .getAsJsonArray("served").forEach(file -> files.add(file.getAsString()));
        }
        return files;
    }

    /** Starts the app from its launcher activity and waits for the pairing code. */
    protected SplashActivity showCode() throws InterruptedException {
        build(PreSplashActivity.class, null);
        SplashActivity splash = next(SplashActivity.class);
        waitFor(() -> code(splash).matches("\\d{6}"));
        return splash;
    }

    /** Shows the pairing code, then pairs it with the TV configuration in the file. */
    protected SplashActivity pair(String configuration) throws Exception {
        return pairText(read(configuration));
    }

    protected SplashActivity pairText(String configuration) throws Exception {
        SplashActivity splash = showCode();
        waitFor(DeviceAuth::isLoggedIn);
        adminText("pair?code=" + code(splash), configuration);
        return splash;
    }

    protected static String code(Activity splash) {
        return ((TextView) splash.findViewById(R.id.txt_code)).getText().toString();
    }

    /** The visible texts below a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
