/*
 * Reports this device's battery level and charge state to the backend on a schedule. schedule()
 * registers one periodic request under the tag that DeviceStatusJobCreator maps back to this
 * class. Each run reads the cached battery broadcast, builds a PrinterStatus for the stored device
 * entity, posts it through ApiClient and logs the result. Runs do nothing but log a warning until
 * DeviceAuth holds a device.
 */
package app.jobs.device;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import app.device.DeviceAuth;
import app.display.model.BatteryState;
import app.display.model.Device;
import app.model.settings.NamedEntity;
import app.network.ApiClient;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class DeviceStatusJob extends Job {
    public static void schedule() {
        // Returns early when any request with this tag already exists, so calling schedule() again
        // does not stack duplicate periodic jobs.
        if (!JobManager.instance().getAllJobRequestsForTag("Log_Device_Status_Job").isEmpty()) {
            return;
        }

        // Runs roughly every 15 minutes within a 5-minute flex window, and only while some network
        // connection is available.
        new JobRequest.Builder("Log_Device_Status_Job")
                .setPeriodic(
                        TimeUnit.MINUTES.toMillis(15),
                        TimeUnit.MINUTES.toMillis(5)
                )
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .build()
                .schedule();
    }

    @Override
    protected Result onRunJob(Params params) {
        // With no stored device there is no entity id to report, so the run logs a warning and
        // still ends as a success.
        if (!DeviceAuth.hasDevice(getContext())) {
            Logger.w("Missing device data");
        } else {
            NamedEntity device = DeviceAuth.getDevice(getContext());
            final Device.PrinterStatus status =
                    new Device.PrinterStatus(device.getEntityId());

            //get device battery life
            IntentFilter filter =
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver does not register anything; it returns the last sticky
            // battery broadcast, or null if none has been sent yet.
            Intent batteryStatus = getContext().registerReceiver(null, filter);
            final BatteryState batteryState;
            if (batteryStatus != null) {
                int chargeStatus =
                        batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                boolean isCharging =
                        chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING
                        || chargeStatus == BatteryManager.BATTERY_STATUS_FULL;
                int level =
                        batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale =
                        batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                // The level is a fraction of the scale, not a percentage: level 50 with scale 100
                // gives 0.5. The float cast keeps integer division from giving 0.
                float batteryPct = (float) level / scale;
                status.setBatteryLevel(batteryPct);

                int chargePlug =
                        batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

                // charging when the status says so, or when plugged in below a full level
                if (!isCharging && (!(batteryPct < 1)
                        || chargePlug != BatteryManager.BATTERY_PLUGGED_USB && chargePlug != BatteryManager.BATTERY_PLUGGED_AC)) {
                    // Reached when the status is neither charging nor full, and either the level
                    // is already 1 or the plug is not USB or AC. Example: discharging status, AC
                    // plug, 0.8 level goes to CHARGING instead, while the same values unplugged
                    // give UNPLUGGED.
                    if (batteryPct == 1) {
                        batteryState = BatteryState.FULL;
                    } else {
                        batteryState = BatteryState.UNPLUGGED;
                    }
                } else {
                    batteryState = BatteryState.CHARGING;
                }
            } else {
                // With no battery broadcast the level is never set, and only the state is
                // reported, as UNKNOWN.
                batteryState = BatteryState.UNKNOWN;
            }

            status.setBatteryState(batteryState);

            // Network and runtime errors from the post are logged and swallowed, so a failed
            // upload does not end the run early.
            try {
                ApiClient.getApiService().postDeviceStatus(status).execute();
            } catch (IOException | RuntimeException ex) {
                Logger.e(ex.getMessage(), ex);
            }

            Logger.d(status);
        }
        // Every path returns SUCCESS, so the job manager never retries a failed report; the next
        // periodic run sends fresh data.
        return Result.SUCCESS;
    }
}
