/*
 * Describes a registered device in JSON form. Device holds identity fields that are read and
 * written through the shared Gson instance from AppConfig. DeviceInfo gathers identifiers, app
 * package data and system details from the running Android device when it is created.
 * PrinterStatus carries a printer's reported state, keyed by its id. fromJson and toString go in
 * opposite directions over the same Gson, so the serialized name on each field defines the JSON
 * keys both ways.
 */
package app.display.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import app.config.AppConfig;
import app.config.DeviceType;
import app.date.InstallationId;
import app.date.SystemInfo;
import app.model.settings.NamedEntity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.google.gson.JsonArray;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Device extends NamedEntity {

    /**
     * Fields are matched by their SerializedName keys, such as _created_at for createdAt.
     */
    public static Device fromJson(String json) {
        return AppConfig.getGson().fromJson(json, Device.class);
    }

    @Expose
    @SerializedName("_created_at")
    private Date createdAt;
    @Expose
    @SerializedName("_updated_at")
    private Date updatedAt;

    @Expose
    @SerializedName("groupId")
    private String groupId;

    @Expose
    @SerializedName("code")
    private String code;

    @SuppressLint("HardwareIds")
    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return AppConfig.getGson().toJson(this, Device.class);
    }

    /**
     * Fields are private and have no setters, so apart from deserialization, create is the only
     * code here that fills them.
     */
    public static class DeviceInfo {
        @Expose
        @SerializedName("type")
        private String type;
        @Expose
        @SerializedName("uid")
        private String uid;
        @Expose
        @SerializedName("appName")
        private String appName;
        @Expose
        @SerializedName("appIdentifier")
        private String appIdentifier;
        @Expose
        @SerializedName("appVersionCode")
        private int appVersionCode;
        @Expose
        @SerializedName("appVersionName")
        private String appVersionName;

        @Expose
        @SerializedName("deviceInfo")
        private Map<String, Object> deviceInfo = null;

        @SuppressLint("HardwareIds")
        public static DeviceInfo create(Context context, DeviceType deviceType) {
            // The uid joins the ANDROID_ID setting and the per-install id with an underscore, so
            // it changes if either part changes.
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String uid = androidId + "_" + InstallationId.getInstallationId(context);
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.type = deviceType.toString();
            deviceInfo.uid = uid;
            // Only TV and TABLET set a fixed app name; any other device type leaves appName null.
            switch (deviceType) {
                case TV:
                    deviceInfo.appName = "BranchTV";
                    break;
                case TABLET:
                    deviceInfo.appName = "Branch";
                    break;
            }
            deviceInfo.appIdentifier = context.getPackageName();
            try {
                // Version data comes from the app's own package. If the lookup fails, version code
                // 0 and an empty version name are used, so both fields stay defined.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                deviceInfo.appVersionCode = pInfo.versionCode;
                deviceInfo.appVersionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                deviceInfo.appVersionCode = 0;
                deviceInfo.appVersionName = "";
            }

            // Five single values from SystemInfo.getDeviceInfo go under fixed keys, and the full
            // collection from collectDeviceInfo goes under extraInfo.
            deviceInfo.deviceInfo = new HashMap<>();
            deviceInfo.deviceInfo.put("model", SystemInfo.getDeviceInfo(context, 17));
            deviceInfo.deviceInfo.put("manufacture", SystemInfo.getDeviceInfo(context, 7));
            deviceInfo.deviceInfo.put("systemName", SystemInfo.getDeviceInfo(context, 1));
            deviceInfo.deviceInfo.put("systemVersion", SystemInfo.getDeviceInfo(context, 2));
            deviceInfo.deviceInfo.put("screenResolution", SystemInfo.getDeviceInfo(context, 33));
            deviceInfo.deviceInfo.put("extraInfo", SystemInfo.collectDeviceInfo(context));
            return deviceInfo;
        }


    }

    /**
     * Only battery level and battery state have setters, so the other fields keep their Java
     * defaults (null, false or 0) unless filled by deserialization.
     */
    public static class PrinterStatus {
        @Expose
        @SerializedName("_id")
        private String printerId;
        @Expose
        @SerializedName("batteryLevel")
        private float batteryLevel;
        @Expose
        @SerializedName("batteryState")
        private BatteryState batteryState;
        @Expose
        @SerializedName("firmwareVersion")
        private String firmwareVersion;
        @Expose
        @SerializedName("modelName")
        private String modelName;
        @Expose
        @SerializedName("coverOpen")
        private boolean coverOpen;
        @Expose
        @SerializedName("printerOnline")
        private boolean printerOnline;
        @Expose
        @SerializedName("receiptPaper")
        private String receiptPaper;
        @Expose
        @SerializedName("failedBookingRequests")
        private JsonArray failedBookingRequests;

        public PrinterStatus(String printerId) {
            this.printerId = printerId;
        }

        public void setBatteryLevel(float batteryLevel) {
            this.batteryLevel = batteryLevel;
        }

        public void setBatteryState(BatteryState batteryState) {
            this.batteryState = batteryState;
        }
    }

}
