/*
 * Supplies total RAM and the free bytes on the data and external storage volumes, plus a
 * conversion to MiB with two decimals for reporting.
 */
package app.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Reads the memory figures that SystemInfo.collectDeviceInfo reports.
 */
public class MemoryInfoHelper {
    private final Context context;

    public MemoryInfoHelper(Context context) {
        this.context = context;
    }

    /**
     * Total RAM in bytes.
     */
    public long getRamSize() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        return mi.totalMem;
    }

    public long getAvailableInternalMemory() {
        return availableBytes(Environment.getDataDirectory().getPath());
    }

    public long getAvailableExternalMemory() {
        return availableBytes(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * A path that StatFs cannot read throws IllegalArgumentException, and that case is reported as
     * 0 free bytes rather than failing the caller.
     */
    private static long availableBytes(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Bytes as MiB, rounded to two decimals.
     */
    public Number formatSize(long bytes) {
        // Multiplying by 100 before rounding keeps two decimals: 1572864 bytes gives 157286400 /
        // 1048576 = 150, and 150 / 100.0 = 1.5.
        return Math.round(bytes * 100.0 / 1048576L) / 100.0;
    }
}
