/*
 * Gathers device, network, memory, CPU and display figures as strings. getDeviceInfo is the main
 * entry point: an integer code picks one figure and routes to a helper, and any exception becomes
 * "". CPU figures come from running top once and parsing its first non-empty line into numbers.
 * Network type comes from ConnectivityManager and TelephonyManager, and IP and MAC addresses from
 * NetworkInterface. collectDeviceInfo builds a grouped JSON object from helper classes in
 * app.device. No state is kept between calls.
 */
package app.date;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.JsonObject;

import app.device.DisplayInfoHelper;
import app.device.MemoryInfoHelper;
import app.device.WifiInfoHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SystemInfo {

    /**
     * Returns "" for null or empty input and uppercases only the first character, for example
     * "maker" becomes "Maker".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getNetworkType(Context context) {
        NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Stays "0" when there is no active network or its type is neither wifi nor mobile;
        // getActiveNetworkName returns "" in the same cases.
        String RESULT = "0";

        if (ni != null) {
            switch (ni.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    RESULT = "Wifi";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    RESULT = getMobileNetworkType(context);
                    break;
            }
        }

        return RESULT;
    }

    private static String readTopLine() {
        Process process = null;
        BufferedReader reader = null;
        String currentLine = null;

        try {
            // Runs top for a single iteration and reads what it prints to standard output.
            process = Runtime.getRuntime().exec("top -n 1");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // Skip empty lines
            while (currentLine == null || currentLine.contentEquals("")) {
                currentLine = reader.readLine();
                if (currentLine == null) {
                    break; // end of output
                }
            }
        } catch (IOException ex) {
            Log.e("executeTop", "error in getting first line of top");
            ex.printStackTrace();
        } finally {
            // When exec throws, both process and reader are still null, so this whole block is
            // skipped.
            if (reader != null) {
                try {
                    reader.close();
                    process.destroy();
                } catch (IOException ex) {
                    Log.e("executeTop", "error in closing and destroying top process");
                    ex.printStackTrace();
                }
            }
        }
        // Returns null on an IOException or empty output. readCpuStats then throws on replaceAll,
        // catches that, and returns null.
        return currentLine;
    }

    /**
     * @return the numbers of the first line of top, with its labels stripped, or null on failure
     */
    private static int[] readCpuStats() {
        String topOutput;

        try {
            topOutput = readTopLine();
            // Replace all labels from the top output
            topOutput = topOutput.replaceAll(",", "");
            topOutput = topOutput.replaceAll("User", "");
            topOutput = topOutput.replaceAll("System", "");
            topOutput = topOutput.replaceAll("IOW", "");
            topOutput = topOutput.replaceAll("IRQ", "");
            topOutput = topOutput.replaceAll("%", "");
            // Collapse repeated spaces between the numbers
            for (int i = 0; i < 10; i++) {
                topOutput = topOutput.replaceAll("  ", " ");
            }
            topOutput = topOutput.trim();

            // Split on space to get each number
            String[] cpuStatsArray = topOutput.split(" ");
            int cpuStats[] = new int[cpuStatsArray.length];
            for (int i = 0; i < cpuStatsArray.length; i++) {
                cpuStatsArray[i] = cpuStatsArray[i].trim();
                // Any token that is not an integer, such as a label not stripped above, throws
                // NumberFormatException. The catch below then makes the whole result null.
                cpuStats[i] = Integer.parseInt(cpuStatsArray[i]);
            }
            return cpuStats;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("executeTop", "error in getting cpu statics");
            return null;
        }
    }


    public static String getMobileNetworkType(Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Only four network codes get their own label. Every other code, LTE included, falls
        // through to the generic "Mobile Data".
        int networkType = mTelephonyManager.getNetworkType();
        switch (networkType) {

            case TelephonyManager.NETWORK_TYPE_GPRS:
                Log.d("Type", "GPRS");
                return "Mobile Data GPRS";

            case TelephonyManager.NETWORK_TYPE_EDGE:
                Log.d("Type", "EDGE 2g");
                return "Mobile Data EDGE 2G";

            case TelephonyManager.NETWORK_TYPE_HSDPA:
                Log.d("Type", "3g");
                return "Mobile Data 3G";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                Log.d("Type", "4g");
                return "Mobile Data 4G";

        }
        return "Mobile Data";
    }

    public static String getScreenInches(Context context) {
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Pixels divided by dpi give inches along each axis, and the diagonal follows from
            // Pythagoras. For example, 1080x1920 at 400 dpi is 2.7 by 4.8 inches, about 5.51.
            float y = displayMetrics.heightPixels / displayMetrics.ydpi;
            float x = displayMetrics.widthPixels / displayMetrics.xdpi;
            double diagonal = Math.sqrt(x * x + y * y);

            // The full double is returned as text, without rounding.
            return String.valueOf(diagonal);
        } catch (Exception e) {
        }
        return "-1";
    }

    // Returns the device property selected by type, or "" on failure or for an unknown type
    @SuppressLint("SwitchIntDef")
    public static String getDeviceInfo(Context context, int type) {
        // Codes 4 to 6, 8, 9, negative codes and codes above 33 match no case and return "" below.
        switch (type) {
            case 0:
                try {
                    // "Tablet" needs both the large screen-size bucket and a physical diagonal of
                    // at least 7 inches.
                    if (isLargeScreen(context) && hasLargeDiagonal(context)) {
                        return "Tablet";
                    } else {
                        return "Mobile";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 1:
                try {
                    return "Android";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 2:
                try {
                    return String.valueOf(Build.VERSION.SDK_INT);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 3:
                try {
                    // Codes 3 and 17 give the same device name.
                    return String.valueOf(getDeviceName());
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 7:
                try {
                    return Build.MANUFACTURER;
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 10:
                try {
                    return Locale.getDefault().getDisplayLanguage();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 11:
                try {
                    return TimeZone.getDefault().getID();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 12:
                try {
                    return context.getResources().getConfiguration().locale.getCountry();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 13:
                try {
                    return Locale.getDefault().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 14:
                try {
                    return Calendar.getInstance().get(Calendar.YEAR) + "";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 15:
                try {
                    Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
                    // getTimeInMillis is epoch time whatever the calendar's zone, so codes 15 and
                    // 16 both return the current Unix time in seconds.
                    long now = calendar.getTimeInMillis() / 1000;
                    return String.valueOf(now);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 16:
                try {
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"), Locale.getDefault());
                    long now = calendar.getTimeInMillis() / 1000;
                    return String.valueOf(now);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }

            case 17:
                try {
                    return getDeviceName();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 18:
                try {
                    int number = Runtime.getRuntime().availableProcessors();
                    return number + "";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 19:
                try {
                    return Locale.getDefault().getISO3Country();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 20:
                try {
                    return getNetworkType(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }

            case 21:
                try {
                    return getActiveNetworkName(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 22:
                try {
                    // true returns the first non-loopback IPv4 address, and code 23 passes false
                    // for the first IPv6 one.
                    return getIpAddress(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 23:
                try {
                    return getIpAddress(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 24:
                try {
                    // Tries wlan0 first, then eth0, and falls back to a fixed placeholder when
                    // neither yields an address.
                    String macAddress = getMacAddress("wlan0");
                    if (TextUtils.isEmpty(macAddress))
                        macAddress = getMacAddress("eth0");
                    if (TextUtils.isEmpty(macAddress))
                        macAddress = "DU:MM:YA:DD:RE:SS";
                    return macAddress;
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 25:
                try {
                    int[] totalTime = readCpuStats();
                    // Adds the first four numbers of top's line; per the labels stripped in
                    // readCpuStats, these are the user, system, IOW and IRQ percentages. With
                    // fewer than four numbers the array index throws and the catch returns "".
                    if (totalTime != null)
                        return String.valueOf((totalTime[0] + totalTime[1] + totalTime[2] + totalTime[3]));
                    else
                        return "";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 26:
                try {
                    // Codes 26 to 28 report whole MiB; code 28 is used memory, total minus
                    // available.
                    return String.valueOf(getTotalMemory(context));
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 27:
                try {
                    return String.valueOf(getAvailableMemory(context));
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 28:
                try {
                    return String.valueOf(getTotalMemory(context) - getAvailableMemory(context));
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 29:
                try {
                    int[] totalTime = readCpuStats();
                    if (totalTime != null)
                        return String.valueOf(totalTime[0]);
                    else
                        return "";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 30:
                try {
                    int[] totalTime = readCpuStats();
                    if (totalTime != null)
                        return String.valueOf(totalTime[1]);
                    else
                        return "";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 31:
                try {
                    int[] totalTime = readCpuStats();
                    if (totalTime != null)
                        return String.valueOf(totalTime[2]);
                    else
                        return "";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 32:
                try {
                    return getScreenInches(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            case 33:
                try {
                    return getResolution(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
        }
        return "";
    }

    public static boolean hasLargeDiagonal(Context context) {
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float y = displayMetrics.heightPixels / displayMetrics.ydpi;
            float x = displayMetrics.widthPixels / displayMetrics.xdpi;
            double diagonal = Math.sqrt(x * x + y * y);
            // 7 inches is the threshold getDeviceInfo uses, together with isLargeScreen, to report
            // "Tablet".
            return (diagonal >= 7);
        } catch (Exception e) {
            return false;
        }
    }

    private static String getDeviceName() {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The case-sensitive prefix check avoids repeating the maker: manufacturer "maker" with
        // model "maker X1" gives "Maker X1", and with model "X1" gives "Maker X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static String getResolution(Context context) {
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            return String.valueOf(displayMetrics.widthPixels) + "x" + String.valueOf(displayMetrics.heightPixels);
        } catch (Exception e) {
            return "-1x-1";
        }
    }

    private static long getAvailableMemory(Context context) {
        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // Bytes divided by 1048576 give whole MiB, truncated. The method returns 0 on failure,
            // so code 28 can come out negative or inflated.
            return mi.availMem / 1048576L;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static String getIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        // Uppercased so IPv6 hex digits come out in one case. The first match in
                        // interface enumeration order wins.
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = isIpv4(sAddr);
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                // Cuts the zone part, such as "%wlan0", off a link-local IPv6
                                // address.
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        } // exceptions are ignored
        // Returns "" when no address matches or the enumeration throws.
        return "";
    }

    @SuppressLint("NewApi")
    private static String getMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // A null name matches whichever interface is enumerated first.
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName))
                        continue;
                }
                byte[] mac = intf.getHardwareAddress();
                // The first interface with the matching name ends the search, even when it has no
                // hardware address.
                if (mac == null)
                    return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac)
                    buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getActiveNetworkName(Context context) {
        NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Same logic as getNetworkType, but "" is the value when nothing matches.
        String RESULT = "";

        if (ni != null) {
            switch (ni.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    RESULT = "Wifi";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    RESULT = getMobileNetworkType(context);
                    break;
            }
        }

        return RESULT;
    }

    private static long getTotalMemory(Context context) {
        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            return mi.totalMem / 1048576L;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isLargeScreen(Context context) {
        // Masks out the screen-size bucket; both the large and xlarge buckets pass.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static boolean isIpv4(String ip) {
        try {
            return InetAddress.getByName(ip) instanceof Inet4Address;
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * Collects the network, memory and display figures as one JSON object.
     * 
     * @param context the context the helpers read from
     * @return the device figures, grouped under network, memory and display
     */
    public static JsonObject collectDeviceInfo(Context context) {
        // One helper per group of figures
        WifiInfoHelper wifiHelper = new WifiInfoHelper(context);
        MemoryInfoHelper memoryHelper = new MemoryInfoHelper(context);
        DisplayInfoHelper displayHelper = new DisplayInfoHelper(context);
        
        // The root object
        JsonObject allInfo = new JsonObject();
        
        // Network figures
        JsonObject networkInfo = new JsonObject();
        networkInfo.addProperty("IP", wifiHelper.getIp());
        networkInfo.addProperty("isWifiEnabled", wifiHelper.isWifiEnabled());
        // isConnectedToWifi is true only when getWifiState returns exactly 1.
        networkInfo.addProperty("isConnectedToWifi", wifiHelper.getWifiState() == 1);
        networkInfo.addProperty("SSID", wifiHelper.getSsid());
        allInfo.add("network", networkInfo);
        
        // Memory figures
        JsonObject memoryInfo = new JsonObject();
        memoryInfo.addProperty("RAM", memoryHelper.formatSize(memoryHelper.getRamSize()));
        memoryInfo.addProperty("AvailableInternalMemory", memoryHelper.formatSize(memoryHelper.getAvailableInternalMemory()));
        memoryInfo.addProperty("AvailableExternalMemory", memoryHelper.formatSize(memoryHelper.getAvailableExternalMemory()));
        allInfo.add("memory", memoryInfo);
        
        // Display figures
        JsonObject displayInfo = new JsonObject();
        displayInfo.addProperty("resolution", displayHelper.getResolution());
        displayInfo.addProperty("physicalSize", displayHelper.getPhysicalSize());
        allInfo.add("display", displayInfo);
        
        // The result has three keys, network, memory and display, each holding a nested object of
        // the figures added above.
        return allInfo;
    }

}
