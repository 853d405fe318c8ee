package co.lorlevan.skiplino.branch.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;


import app.config.AppConfig;
import app.device.DeviceAuth;
import co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments.HorizontalTicketFragment;
import co.lorlevan.skiplino.branch.tv.Activities.PreSplashActivity;
import co.lorlevan.skiplino.branch.tv.Activities.SplashActivity;
import co.lorlevan.skiplino.branch.tv.Activities.Main.MainActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.QueueServer;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    private QueueServer server;

    @Before
    public void setUp() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        server = new QueueServer(new File("stubs/data/files"));
        server.start(0);
        AppConfig.apiUrl = server.baseUrl();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 400 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ok);
    }

    static Intent nextStarted() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void versionCheckRegistrationAndPairing() throws Exception {
        Robolectric.buildActivity(PreSplashActivity.class).setup();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(SplashActivity.class.getName(), started[0].getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started[0]).setup().get();
        TextView code = splash.findViewById(R.id.txt_code);
        waitFor(() -> code.getText().toString().matches("\\d{6}"));
        waitFor(DeviceAuth::isLoggedIn);

        admin("pair?code=" + code.getText(), "stubs/data/tv-classic.json");
        waitFor(() -> (started[0] = nextStarted()) != null && started[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.containerLayout) instanceof HorizontalTicketFragment);
    }

    String admin(String command, String bodyFile) throws Exception {
        okhttp3.RequestBody body = okhttp3.RequestBody.create(null, bodyFile == null ? new byte[0] : java.nio.file.Files.readAllBytes(new File(bodyFile).toPath()));
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.baseUrl() + "admin/" + command).post(body).build()).execute()) {
            return response.body().string();
        }
    }
}
