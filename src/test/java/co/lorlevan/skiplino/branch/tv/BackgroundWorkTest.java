/*
 * Robolectric tests for two background tasks of a paired board: the periodic device status job and
 * the download of voice clip archives. Each test pairs with a configuration file and opens
 * MainActivity through the inherited AppFlow helpers before it runs the work. Results are checked
 * against what the server recorded. lastStatus reads the reported statuses from the admin state
 * endpoint, and served() shows which archive paths were fetched. The steps of the voice test must
 * run in order, because each later step depends on the version map that the step before it stored.
 */
package co.lorlevan.skiplino.branch.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import app.date.PreferenceStore;
import app.display.model.DisplayConfig;
import app.display.model.LayoutConfiguration;
import app.jobs.device.DeviceStatusJob;
import app.tts.ModelDownloader;
import co.lorlevan.skiplino.branch.tv.Activities.Main.MainActivity;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.JobRunner;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest extends AppFlow {
    /**
     * The job is looked up in JobManager under this tag. DeviceStatusJob must register its request
     * under exactly this string, or the count check below finds no request.
     */
    private static final String TAG = "Log_Device_Status_Job";

    /**
     * Reads the admin state endpoint with a new OkHttpClient and returns the last element of its
     * statuses array, or null when nothing has been reported yet. The try-with-resources closes
     * the response. Callers that call get on the result assume at least one status exists.
     */
    private JsonObject lastStatus() throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + "admin/state").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            com.google.gson.JsonArray statuses = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonArray("statuses");
            return statuses.size() == 0 ? null : statuses.get(statuses.size() - 1).getAsJsonObject();
        }
    }

    @Test
    public void deviceStatusJobIsScheduledOnceAndReportsTheBattery() throws Exception {
        pair("stubs/data/tv-classic.json");
        next(MainActivity.class);
        // Whatever MainActivity scheduled while it started, only one request may exist for the tag
        // after this call, so scheduling again must not add a second one.
        DeviceStatusJob.schedule();
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(TAG);
        assertEquals(1, requests.size());
        JobRequest request = requests.iterator().next();
        // The request is periodic with a 15-minute interval (900000 ms) and a 5-minute flex window
        // (300000 ms).
        assertEquals(TimeUnit.MINUTES.toMillis(15), request.getIntervalMs());
        assertEquals(TimeUnit.MINUTES.toMillis(5), request.getFlexMs());

        Context context = RuntimeEnvironment.getApplication();
        // The request is run directly, before any battery broadcast is sticky. It must succeed and
        // report the state as unknown.
        assertEquals(Job.Result.SUCCESS, JobRunner.run(request, context));
        assertEquals("unknown", lastStatus().get("batteryState").getAsString());

        // The broadcast is sticky, so a later read of ACTION_BATTERY_CHANGED sees it. Level 40
        // over scale 80 gives the expected 0.5. The status extra says discharging, yet the AC plug
        // extra makes the expected state charging.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 80)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        JobRunner.run(request, context);
        JsonObject status = lastStatus();
        // The newest status is keyed by the device's entity id from DeviceAuth.
        assertEquals(app.device.DeviceAuth.getDevice(context).getEntityId(), status.get("_id").getAsString());
        assertEquals(0.5, status.get("batteryLevel").getAsDouble(), 0.0);
        assertEquals("charging", status.get("batteryState").getAsString());
    }

    @Test
    public void voiceArchivesAreFetchedOnceAndUnpacked() throws Exception {
        pair("stubs/data/tv-classic.json");
        MainActivity main = next(MainActivity.class);
        Context context = RuntimeEnvironment.getApplication();
        File clips = new File(context.getFilesDir(), "TTS/ar");
        // Opening the board is enough to start the archive download. The wait ends when two clips
        // are unpacked as files under TTS/ar in the app's files directory.
        waitFor(() -> new File(clips, "12.mp3").isFile() && new File(clips, "A.mp3").isFile());
        // The stored version map has one key per archive. Both sides are parsed as JSON, so key
        // order does not affect the comparison.
        assertEquals(JsonParser.parseString("{\"ar_D\":\"1\",\"ar_C\":\"1\"}"), JsonParser.parseString(PreferenceStore.getString(context, ModelDownloader.versionKey)));

        // Unchanged names are not fetched again; a changed one is.
        int fetched = served().size();
        // Only the ar-custom.zip entry changes, from version 1 to 2. The search text includes the
        // newline and the indentation, so it must match the file's formatting exactly, and the
        // next assertion checks that the replacement happened.
        String changed = read("stubs/data/tv-classic.json").replace("{server}", server.baseUrl())
                .replace("ar-custom.zip\",\n     \"version\": \"1\"", "ar-custom.zip\",\n     \"version\": \"2\"");
        assertTrue(changed.contains("\"version\": \"2\""));
        DisplayConfig<LayoutConfiguration> config = DisplayConfig.fromJsonTyped(changed, LayoutConfiguration.class);
        // Constructing a ModelDownloader starts a run. The wait expects exactly one more served
        // path, the changed archive, and the map must then hold version 2 under ar_C while ar_D
        // stays at 1.
        new ModelDownloader(config, main, context);
        waitFor(() -> {
            try {
                return served().size() == fetched + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("tts/ar-custom.zip", served().get(fetched));
        assertEquals(JsonParser.parseString("{\"ar_D\":\"1\",\"ar_C\":\"2\"}"), JsonParser.parseString(PreferenceStore.getString(context, ModelDownloader.versionKey)));

        // A download that fails is fetched again on the next run.
        DisplayConfig<LayoutConfiguration> gone = DisplayConfig.fromJsonTyped(changed.replace("ar-custom.zip\",\n     \"version\": \"2\"", "ar-gone.zip\",\n     \"version\": \"3\""), LayoutConfiguration.class);
        new ModelDownloader(gone, main, context);
        // After the failed run the version map is null, so no archive is recorded as fetched. The
        // second run therefore requests ar-gone.zip again, which makes two requests for it in all.
        waitFor(() -> PreferenceStore.getString(context, ModelDownloader.versionKey) == null);
        new ModelDownloader(gone, main, context);
        waitFor(() -> {
            try {
                return java.util.Collections.frequency(served(), "tts/ar-gone.zip") == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
