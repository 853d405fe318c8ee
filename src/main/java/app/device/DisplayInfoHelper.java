package app.device;

import android.content.Context;
import android.util.DisplayMetrics;

import app.date.SystemInfo;

/**
 * Reads the display figures that SystemInfo.collectDeviceInfo reports.
 */
public class DisplayInfoHelper {
    private final Context context;

    public DisplayInfoHelper(Context context) {
        this.context = context;
    }

    public String getResolution() {
        return SystemInfo.getResolution(context);
    }

    /**
     * The diagonal in inches, rounded to one decimal.
     */
    public Number getPhysicalSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double x = metrics.widthPixels / metrics.xdpi;
        double y = metrics.heightPixels / metrics.ydpi;
        return Math.round(Math.sqrt(x * x + y * y) * 10) / 10.0;
    }
}
