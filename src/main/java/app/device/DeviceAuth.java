/*
 * Keeps the device identity, its pairing (a display config) and its theme as JSON strings in
 * PreferenceStore, plus an in-memory logged-in flag. setDevice must store a device before login
 * will accept a pairing; login then saves the pair and theme and sets the flag, while
 * restoreSession removes pair and theme and clears it. getPair and getTheme read the stored JSON
 * back and recover from bad data by clearing it or falling back to defaults.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import app.date.PreferenceStore;
import app.display.model.Configuration;
import app.display.model.Device;
import app.display.model.DisplayConfig;
import app.model.settings.Theme;

import com.orhanobut.logger.Logger;

public class DeviceAuth {
    private static final String TAG = "DeviceAuth";

    /**
     * Held only in memory, so it starts false in every new process even when a pair is stored.
     */
    private static boolean loggedIn = false;

    public static Device getDevice(Context context) {
        return Device.fromJson(PreferenceStore.getString(context, "d_data"));
    }

    public static <D extends Configuration> DisplayConfig<D> getPair(Context context) {
        try {
            return DisplayConfig.fromLayoutJson(
                    PreferenceStore.getString(context, "d_pair")
            );
        } catch (Exception e) {
            // Stored pair data that fails to parse is treated as a broken session: pair and theme
            // are removed and the flag cleared before returning null.
            restoreSession(context);
            return null;
        }
    }

    /**
     * Gets the device theme from shared prefs data. If data is not saved or saved with errors,
     * will return the default themes.
     *
     * @param context the application context
     * @return the theme section
     */
    public static Theme.ThemeSection getTheme(Context context) {
        Theme theme;
        try {
            theme = Theme.fromJson(
                    PreferenceStore.getString(context, "d_theme")
            );

            // Only the tv section is returned, so a theme lacking tv colors is replaced by the
            // default even if other sections are present.
            if (theme == null
                    || theme.getTv() == null
                    || theme.getTv().getColors() == null) {
                Logger.t(TAG).w("DeviceAuth#getDeskTheme(): Empty theme data, default used.");
                theme = Theme.createDefault();
            }
        } catch (Exception e) {
            Logger.t(TAG).e("DeviceAuth#getDeskTheme(): Theme data is null OR sored with wrong format.");
            // Removing the unreadable theme keeps later calls from failing on the same data.
            PreferenceStore.removeString(context, "d_theme");
            theme = Theme.createDefault();
        }

        return theme.getTv();
    }

    public static boolean hasDevice(Context context) {
        return getDevice(context) != null;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static boolean hasPair(Context context) {
        return PreferenceStore.getString(context, "d_pair") != null;
    }

    public static <D extends Configuration> boolean login(Context context, DisplayConfig<D> pair) {
        if (!hasDevice(context)) {
            Logger.t(TAG).e("DeviceAuth#login(): Error: attempted to login while device is not set.");
            return false;
        }

        // Every listed field is required; any null one rejects the pair and leaves stored data
        // unchanged.
        if (pair == null
                || pair.getAppType() == null
                || pair.getCompany() == null
                || pair.getBranch() == null
                || pair.getConfigurations() == null) {
            Logger.t(TAG).e("DeviceAuth#login(): Error: attempted to login with empty data.");
            return false;
        }

        PreferenceStore.putString(context, "d_pair", pair.toString());
        setTheme(context, pair.getTheme());
        setLoggedIn(true);

        Logger.t(TAG).d("DeviceAuth#login(): pair as (%s) has been saved.", pair.getAppType());

        return true;
    }

    public static boolean restoreSession(Context context) {
        // The theme is removed only if removing the pair reports success, and true is returned
        // only when both do; otherwise the flag keeps its value.
        if (PreferenceStore.removeString(context, "d_pair")
                && PreferenceStore.removeString(context, "d_theme")) {
            setLoggedIn(false);
            return true;
        }
        return false;
    }

    public static boolean setDevice(Context context, Device device) {
        if (device == null || TextUtils.isEmpty(device.getEntityId())) {
            Logger.t(TAG).e("DeviceAuth#setDevice(): Error: attempted to set device with empty data.");
            return false;
        } else {
            PreferenceStore.putString(context, "d_data", device.toString());
            // Storing a new device clears the flag, so a fresh login is needed.
            setLoggedIn(false);

            Logger.t(TAG).d("DeviceAuth#setDevice(): Holder with id (%s) has been saved.", device.getEntityId());

            return true;
        }
    }

    public static void setLoggedIn(boolean loggedIn) {
        DeviceAuth.loggedIn = loggedIn;
    }

    public static boolean setTheme(Context context, Theme theme) {
        // Rejected when null or when none of the tablet, desk and tv sections has colors; one
        // section with colors is enough.
        if (theme == null
                || ((theme.getTablet() == null || theme.getTablet().getColors() == null)
                && (theme.getDesk() == null || theme.getDesk().getColors() == null))
                && (theme.getTv() == null || theme.getTv().getColors() == null)) {
            Logger.t(TAG).e("DeviceAuth#setTheme(): Error: attempted to set theme with empty data.");
            return false;
        } else {
            PreferenceStore.putString(context, "d_theme", theme.toString());

            Logger.t(TAG).d("DeviceAuth#setTheme(): Holder theme has been saved.");

            return true;
        }
    }
}
