/*
 * Runs PreSplashActivity under Robolectric and checks what follows each version answer. A forced
 * update leaves the Play Store page as the only way on. An optional update can be declined, and
 * startup then reaches SplashActivity with the active URLs taken from the test server. A stored
 * "Staging" env preference makes the active URLs the staging ones.
 */
package co.lorlevan.skiplino.branch.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.config.AppConfig;
import app.date.PreferenceStore;
import co.lorlevan.skiplino.branch.tv.Activities.PreSplashActivity;
import co.lorlevan.skiplino.branch.tv.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends AppFlow {

    /**
     * Waits until Robolectric has recorded any dialog, then returns the latest one; a dialog that
     * is not an AlertDialog would fail the cast.
     */
    private AlertDialog dialogOf(PreSplashActivity activity) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void requiredUpdateOffersOnlyTheStore() throws Exception {
        admin("versions?required=4.9.0&current=4.9.0", null);
        PreSplashActivity activity = build(PreSplashActivity.class, null);
        AlertDialog dialog = dialogOf(activity);

        // The forced-update dialog keeps its negative button hidden.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button is expected to start ACTION_VIEW on the market: URI for this
        // package.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=co.lorlevan.skiplino.branch.tv", store.getDataString());
    }

    @Test
    public void optionalUpdateCanWait() throws Exception {
        admin("versions?current=5.0.0", null);
        PreSplashActivity activity = build(PreSplashActivity.class, null);
        AlertDialog dialog = dialogOf(activity);

        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        // Declining lets startup go on.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNotNull(next(SplashActivity.class));
        assertEquals(server.baseUrl(), AppConfig.activeApiUrl);
        assertEquals(server.socketUrl(), AppConfig.activeSocketUrl);
    }

    @Test
    public void stagingPreferenceTakesTheStagingUrls() throws Exception {
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "env", "Staging");
        AppConfig.stagingApiUrl = server.baseUrl().replace("localhost", "127.0.0.1");
        build(PreSplashActivity.class, null);
        next(SplashActivity.class);
        assertEquals(AppConfig.stagingApiUrl, AppConfig.activeApiUrl);
        assertEquals(AppConfig.stagingSocketUrl, AppConfig.activeSocketUrl);
    }
}
