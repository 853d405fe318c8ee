/*
 * Reads the Wi-Fi enabled flag, connection state, SSID and IPv4 address from the system
 * WifiManager. When the manager or its connection info is null, it falls back to false, 0, an
 * empty SSID or 0.0.0.0.
 */
package app.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

/**
 * Reads the Wi-Fi state that SystemInfo.collectDeviceInfo reports.
 */
public class WifiInfoHelper {
    private final WifiManager wifiManager;

    public WifiInfoHelper(Context context) {
        // The service is taken from the application context, so the helper holds no reference to
        // the caller's own context.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * 1 when connected to an access point, else 0.
     */
    public int getWifiState() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // A network id of -1 means the device is not associated with a network, so that case
        // counts as not connected.
        return info != null && info.getNetworkId() != -1 ? 1 : 0;
    }

    public String getSsid() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null ? "" : info.getSSID();
    }

    /**
     * The Wi-Fi address as a dotted quad; WifiInfo holds it little-endian.
     */
    public String getIp() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        // The lowest byte is the first octet, so 0x0101A8C0 becomes 192.168.1.1. The shift is
        // arithmetic, but the & 0xff mask keeps every octet in 0..255 even when the top bit is
        // set.
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
    }
}
