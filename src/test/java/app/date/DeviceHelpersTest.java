/*
 * Exercises the app.date helpers against Robolectric's application context. It covers
 * PreferenceStore's put, get and remove, including a null context, and InstallationId's persisted
 * id. It also covers LayoutUtils' dp arithmetic on a fixed xhdpi screen and ImageTinter's need for
 * a colour. Finally it checks SystemInfo's per-index fields and the JSON that collectDeviceInfo
 * builds.
 */
package app.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import co.lorlevan.skiplino.branch.tv.R;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesStoreAndRemoveStrings() {
        // Removing a key that was never stored returns false; after a put, the remove returns true
        // and a later get gives null.
        assertFalse(PreferenceStore.removeString(context, "env"));
        PreferenceStore.putString(context, "env", "Staging");
        assertEquals("Staging", PreferenceStore.getString(context, "env"));
        assertTrue(PreferenceStore.removeString(context, "env"));
        assertNull(PreferenceStore.getString(context, "env"));
        // A null context reads as null instead of throwing.
        assertNull(PreferenceStore.getString(null, "env"));
    }

    @Test
    public void installationIdIsMadeOnceAndKeptInAFile() throws Exception {
        String id = InstallationId.getInstallationId(context);
        // The id is 36 characters long, and a second call returns the same one.
        assertEquals(36, id.length());
        assertEquals(id, InstallationId.getInstallationId(context));
        File[] files = context.getFilesDir().listFiles();
        // The id is read back from the first file in the files directory, which relies on the
        // fresh test app holding no other file there.
        assertEquals(id, new String(Files.readAllBytes(files[0].toPath())));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-xhdpi")
    public void layoutHelpersWorkInDp() {
        // xhdpi is a density of 2, so 13 dp becomes 26 px.
        assertEquals(26, LayoutUtils.dpToPx(context, 13));
        // The qualifiers fix the screen at 960 by 540 dp; the 0.5 tolerance absorbs float
        // rounding.
        assertEquals(960f, LayoutUtils.getScreenWidthDp(context), 0.5f);
        assertEquals(540f, LayoutUtils.getScreenHeightDp(context), 0.5f);
        View view = new View(context);
        LayoutUtils.applyRoundedBackground(view, Color.RED, 10, 2, Color.BLUE);
        assertTrue(view.getBackground() instanceof GradientDrawable);
        // The background becomes a GradientDrawable whose fill is the given colour.
        assertEquals(Color.RED, ((GradientDrawable) view.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void tinterNeedsAColourAndTintsIntoTheView() {
        ImageTinter tinter = ImageTinter.create(context).withDrawableRes(R.drawable.ic_powered);
        try {
            // Calling tint before withColor must throw IllegalStateException; the same tinter then
            // succeeds once a colour is set, and into gives the view a drawable.
            tinter.tint();
            throw new AssertionError("expected IllegalStateException");
        } catch (IllegalStateException expected) {
            // no colour given
        }
        ImageView view = new ImageView(context);
        tinter.withColor(Color.BLACK).tint().into(view);
        assertTrue(view.getDrawable() != null);
    }

    @Test
    public void deviceInfoDescribesTheTv() throws Exception {
        // Indexes 1 and 2 give the OS name and SDK level; index 5 is empty under Robolectric.
        assertEquals("Android", SystemInfo.getDeviceInfo(context, 1));
        assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), SystemInfo.getDeviceInfo(context, 2));
        assertEquals("", SystemInfo.getDeviceInfo(context, 5));
        // top prints nothing here (no terminal), so the CPU figure is empty.
        java.util.concurrent.FutureTask<String> cpu = new java.util.concurrent.FutureTask<>(() -> SystemInfo.getDeviceInfo(context, 25));
        // Index 25 runs on a daemon thread with a 30-second limit, so a hang fails with
        // TimeoutException instead of stalling the run, and the daemon flag lets the JVM exit past
        // it.
        Thread top = new Thread(cpu);
        top.setDaemon(true);
        top.start();
        assertEquals("", cpu.get(30, java.util.concurrent.TimeUnit.SECONDS));
        // collectDeviceInfo groups its figures under network, memory and display, and the display
        // resolution matches the one getResolution returns.
        JsonObject info = SystemInfo.collectDeviceInfo(context);
        assertTrue(info.getAsJsonObject("network").has("isWifiEnabled"));
        assertTrue(info.getAsJsonObject("memory").get("RAM").getAsDouble() >= 0);
        assertEquals(SystemInfo.getResolution(context), info.getAsJsonObject("display").get("resolution").getAsString());
        assertTrue(info.getAsJsonObject("display").get("physicalSize").getAsDouble() > 0);
    }
}
