/*
 * Checks the device login rules against the stub TV configuration. A pair logs in only after a
 * device with an `_id` has been stored, and only when the pair is complete. Restoring the session
 * then drops the login and the pair but keeps the device. The second test reads themes from
 * preferences: text that is not JSON is dropped and the default is used, and fields left out of a
 * stored theme keep their defaults.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import app.date.PreferenceStore;
import app.display.model.Configuration;
import app.display.model.Device;
import app.display.model.DisplayConfig;
import app.display.model.LayoutConfiguration;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceAuthTest {
    /**
     * Robolectric's application context, passed to every DeviceAuth and PreferenceStore call so
     * that stored values carry from one step to the next within a test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static DisplayConfig<Configuration> pair(String json) {
        return DisplayConfig.fromJsonTyped(json, LayoutConfiguration.class);
    }

    @Test
    public void loginNeedsADeviceAndACompletePair() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/data/tv-classic.json")), "UTF-8");
        // No device is stored yet, so even a complete pair is refused.
        assertFalse(DeviceAuth.login(context, pair(json)));

        // A device without `_id` is refused; the next one, with `_id` and code, is accepted.
        assertFalse(DeviceAuth.setDevice(context, Device.fromJson("{\"code\":\"1\"}")));
        assertTrue(DeviceAuth.setDevice(context, Device.fromJson("{\"_id\":\"device-1\",\"code\":\"123456\"}")));
        assertFalse(DeviceAuth.isLoggedIn());
        // Renaming the company key makes the pair incomplete, so login fails and nothing is kept
        // as the pair.
        assertFalse(DeviceAuth.login(context, pair(json.replace("\"company\"", "\"firm\""))));
        assertFalse(DeviceAuth.hasPair(context));

        assertTrue(DeviceAuth.login(context, pair(json)));
        assertTrue(DeviceAuth.isLoggedIn());
        assertEquals("Example Bank", DeviceAuth.getPair(context).getCompany().getName());
        assertEquals(Color.parseColor("#1F3A5F"), DeviceAuth.getTheme(context).getColors().getPrimaryColorValue());

        // The call returns true, yet it leaves the device logged out with no pair while the device
        // itself stays stored.
        assertTrue(DeviceAuth.restoreSession(context));
        assertFalse(DeviceAuth.isLoggedIn());
        assertFalse(DeviceAuth.hasPair(context));
        assertTrue(DeviceAuth.hasDevice(context));
    }

    @Test
    public void unreadableThemeFallsBackToTheDefault() {
        PreferenceStore.putString(context, "d_theme", "{not json");
        assertEquals(Color.parseColor("#323542"), DeviceAuth.getTheme(context).getColors().getPrimaryColorValue());
        // The unreadable value is removed from the store, not merely ignored.
        assertEquals(null, PreferenceStore.getString(context, "d_theme"));

        PreferenceStore.putString(context, "d_theme", "{\"tablet\":{\"colors\":{\"primaryColor\":\"#000000\"}}}");
        // Only the primary color is stored, so the background comes from the default theme.
        assertEquals(Color.parseColor("#F3F3F3"), DeviceAuth.getTheme(context).getColors().getBgColorValue());
    }
}
