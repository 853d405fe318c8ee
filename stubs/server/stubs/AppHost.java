/*
 * The host's part for a run of the app here, where Robolectric stands in for the TV: starts the
 * queue server stand-in, points the app's server URLs at it, then starts the app from its
 * launcher activity as Android would, on a 1080p landscape screen of a TV on mains power and Wi-Fi
 * with an Android id, and keeps the main looper running in real time. It prints each screen's
 * name and visible texts when they change, each toast, and what the TV's sound and video parts
 * (TvShadows) play, and reads remote-control lines on stdin: a key name (DPAD_CENTER, BACK, ...),
 * which goes to a showing dialog first, "click <view id or text>", "focus <view id>", or "jobs",
 * which runs the app's scheduled jobs now.
 * Arguments: [seconds to run, 0 for until stdin ends] [server port] [files folder]
 * [required app version] [current app version].
 */
package stubs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.config.AppConfig;
import co.lorlevan.skiplino.branch.tv.Activities.PreSplashActivity;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.JobRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi", shadows = {TvShadows.TvMediaPlayer.class, TvShadows.TvSoundPool.class,
        TvShadows.TvTextToSpeech.class, TvShadows.TvVideoView.class})
public class AppHost {
    public static void main(String[] arguments) {
        // Robolectric loads this class again in its sandbox, so the arguments go by a property.
        System.setProperty("apphost.args", String.join(" ", arguments));
        // Robolectric draws real pixels only with its native graphics, which ship for x86-64 and
        // make the looper's clock run ahead of real time: pictures are asked for by -Dapphost.png.
        String arch = System.getProperty("os.arch");
        if (System.getProperty("apphost.png") != null && (arch.equals("amd64") || arch.equals("x86_64"))) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Request.method(AppHost.class, "run"));
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final LinkedBlockingQueue<String> input = new LinkedBlockingQueue<>();
    private String shown = "";

    @Test
    public void run() throws Exception {
        String joined = System.getProperty("apphost.args", "").trim();
        String[] args = joined.isEmpty() ? new String[0] : joined.split(" ");
        long seconds = args.length > 0 ? Long.parseLong(args[0]) : 0;
        QueueServer server = new QueueServer(new File(args.length > 2 ? args[2] : "stubs/data/files"));
        if (args.length > 4) {
            server.requiredVersion = args[3];
            server.currentVersion = args[4];
        }
        server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Queue server stand-in listening on " + server.baseUrl());
        // The TV's clock shows the real time.
        SystemClock.setCurrentTimeMillis(realTime());
        // Retrofit answers on Android's main thread only when it sees Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
        AppConfig.apiUrl = AppConfig.fallbackApiUrl = AppConfig.stagingApiUrl = server.baseUrl();
        AppConfig.socketUrl = AppConfig.fallbackSocketUrl = AppConfig.stagingSocketUrl = server.socketUrl();

        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line.trim());
            } catch (Exception ignored) {
            }
            if (seconds == 0) input.add("quit");
        });
        reader.setDaemon(true);
        reader.start();

        // The TV runs on mains power.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        // The TV is on Wi-Fi, associated with an access point, with the loopback address as its IP.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Branch-TV");
        shadowOf(wifi).setRssi(-60);
        shadowOf(wifi).setLinkSpeed(72);
        shadowOf(wifi).setNetworkId(1);
        shadowOf(wifi).setInetAddress(java.net.InetAddress.getLoopbackAddress());
        shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The TV has an Android id, 16 hex digits, made for this run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", new java.security.SecureRandom().nextLong()));
        // The TV's speech engine has voices for these languages.
        for (String language : new String[] {"en", "fr", "es", "pt", "it", "de"}) {
            ShadowTextToSpeech.addLanguageAvailability(new java.util.Locale(language));
        }
        start(new Intent(RuntimeEnvironment.getApplication(), PreSplashActivity.class));
        // Real time: inside Robolectric's sandbox System.currentTimeMillis is the looper's clock.
        long end = seconds == 0 ? Long.MAX_VALUE : realTime() + seconds * 1000;
        long clock = realTime();
        while (realTime() < end) {
            String line = input.poll();
            if ("quit".equals(line)) break;
            if (line != null && !line.isEmpty()) command(line);
            // The looper's clock follows the real one.
            Thread.sleep(10);
            long now = realTime();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(now - clock, 100)));
            clock = now;
            followStartedActivities();
            printScreen();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        server.stop();
    }

    private static long realTime() {
        return java.time.Instant.now().toEpochMilli();
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void start(Intent intent) throws ClassNotFoundException {
        Activity previous = top();
        if (previous != null && !previous.isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(type, intent).setup());
        System.out.println("== started " + type.getSimpleName());
    }

    private void followStartedActivities() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(intent);
            } else {
                System.out.println("== intent for another app: " + intent);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> gone = stack.remove(i);
                gone.pause().stop().destroy();
                System.out.println("== finished " + gone.get().getClass().getSimpleName());
                if (i == stack.size() && !stack.isEmpty()) stack.get(stack.size() - 1).start().resume();
            }
        }
    }

    private int toasts;

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        if (dialog() != null) return dialog().getWindow().getDecorView();
        return top() == null ? null : top().getWindow().getDecorView();
    }

    private void printScreen() {
        View root = root();
        if (root == null) return;
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        String now = top().getClass().getSimpleName() + ": " + String.join(" | ", texts);
        if (!now.equals(shown)) {
            shown = now;
            System.out.println(now);
            if (System.getProperty("apphost.png") != null) savePicture(root);
        }
    }

    private int pictures;

    /** Writes the screen as target/screens/NNN.png where this machine can draw it. */
    private void savePicture(View root) {
        if (pictures < 0 || root.getWidth() == 0 || root.getHeight() == 0) return;
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens", String.format("%03d.png", ++pictures));
            file.getParentFile().mkdirs();
            try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + file);
        } catch (Throwable cannotDraw) {
            pictures = -1;
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private View find(View view, String name) {
        if (view.getId() != View.NO_ID && view.getResources() != null) {
            try {
                if (view.getResources().getResourceEntryName(view.getId()).equals(name)) return view;
            } catch (RuntimeException noName) {
                // ids made at run time have no name
            }
        }
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(name)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void command(String line) {
        System.out.println("> " + line);
        String[] words = line.split(" ", 2);
        if (words.length == 2 && (words[0].equals("click") || words[0].equals("focus"))) {
            View view = root() == null ? null : find(root(), words[1]);
            if (view == null) {
                System.out.println("no view " + words[1]);
            } else if (words[0].equals("click")) {
                view.performClick();
            } else {
                view.requestFocus();
            }
            return;
        }
        if (line.equals("jobs")) {
            for (JobRequest request : JobManager.instance().getAllJobRequests()) {
                System.out.println("job " + request.getTag() + ": " + JobRunner.run(request, RuntimeEnvironment.getApplication()));
            }
            return;
        }
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + line);
        if (code == KeyEvent.KEYCODE_UNKNOWN || top() == null) {
            System.out.println("unknown command " + line);
            return;
        }
        long now = SystemClock.uptimeMillis();
        // A showing dialog's window takes the keys.
        Window.Callback window = dialog() != null ? dialog() : top();
        window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
    }
}
