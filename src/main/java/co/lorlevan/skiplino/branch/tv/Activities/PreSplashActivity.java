/*
 * Checks the app version against server settings before starting SplashActivity. onCreate calls
 * checkVersion, which fetches the settings asynchronously and stores them in the shared static
 * AppConfig.serverConfig. startSplash later reads that field to choose the API and socket URLs, so
 * it uses server values only when it runs after a successful fetch. Depending on the versions, the
 * callback shows a mandatory update dialog, shows an optional one, or goes straight to
 * startSplash; network failures and exceptions also lead to startSplash.
 */
package co.lorlevan.skiplino.branch.tv.Activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.config.AppConfig;
import app.date.PreferenceStore;
import app.date.VersionComparator;
import app.model.settings.ApiResponse;
import app.network.ApiBase;
import app.network.ApiClient;

import co.lorlevan.skiplino.branch.tv.R;
import co.lorlevan.skiplino.branch.tv.widgets.UpdateDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreSplashActivity extends AppCompatActivity {

    /**
     * The "env" preference takes priority. "Staging" selects the staging URLs, and any other
     * non-null value leaves AppConfig.activeApiUrl and activeSocketUrl unchanged. Without it, the server
     * from the fetched settings is used, else the fallback URLs.
     */
    private void startSplash() {
        Intent mainIntent;

        getSharedPreferences("Skiplino_TV", Context.MODE_PRIVATE);

        // The equals test is case-sensitive, so only the exact string Staging switches the URLs.
        if (PreferenceStore.getString(this, "env") != null) {
            if (PreferenceStore.getString(this, "env").equals("Staging")) {
                AppConfig.activeApiUrl = AppConfig.stagingApiUrl;
                AppConfig.activeSocketUrl = AppConfig.stagingSocketUrl;
            }
        } else {
            // Server URLs are used only when every link from serverConfig down to getUrl is
            // non-null; otherwise both fallback URLs are set together.
            if (AppConfig.serverConfig != null && AppConfig.serverConfig.getBranchTv() != null && AppConfig.serverConfig.getBranchTv().getAndroid() != null
                && AppConfig.serverConfig.getBranchTv().getAndroid().getUrl() != null) {
                AppConfig.activeApiUrl = AppConfig.serverConfig.getBranchTv().getAndroid().getUrl().getApi();
                AppConfig.activeSocketUrl = AppConfig.serverConfig.getBranchTv().getAndroid().getUrl().getWebsocket();
            } else {
                AppConfig.activeApiUrl = AppConfig.fallbackApiUrl;
                AppConfig.activeSocketUrl = AppConfig.fallbackSocketUrl;
            }
        }
        ApiBase.resetRetrofit();

        mainIntent = new Intent(PreSplashActivity.this, SplashActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
        // Finishing removes this screen, so going back from the splash screen does not return
        // here.
        finish();
    }

    protected void checkVersion() {

        // One dialog instance serves both update prompts, and each button listener dismisses it
        // before acting.
        final UpdateDialog dialog = new UpdateDialog();
        Call<ApiResponse<app.model.settings.AppConfig>> call = ApiClient.getApiService().getAppVersion();
        // The callback runs after onCreate returns, and nothing moves on to the splash screen
        // until it does.
        call.enqueue(new Callback<ApiResponse<app.model.settings.AppConfig>>() {
            @Override
            public void onResponse(Call<ApiResponse<app.model.settings.AppConfig>> call,
                Response<ApiResponse<app.model.settings.AppConfig>> response) {

                try {
                    // Other status codes end the callback without calling startSplash, and so does
                    // null data below.
                    if (response.code() == 200) {
                        // Stored before any check, so a later startSplash sees the server settings
                        // from this response.
                        AppConfig.serverConfig = response.body().getData();
                        if (AppConfig.serverConfig == null) {
                            return;
                        }
                        // When the activity is finishing or destroyed, neither a dialog nor the
                        // splash screen is started.
                        if (!isFinishing() && !isDestroyed()) {
                            // Only a result of exactly -1 from comparing the fixed version 4.8.0
                            // with the required version opens the mandatory dialog. Any other
                            // result moves on to the current-version check.
                            if (VersionComparator.compareVersions("4.8.0", AppConfig.serverConfig.getBranchTv().getAndroid().getRequiredVersion()) == -1) {
                                // Both secondary arguments are null and the only listener opens
                                // the store, so this path never calls startSplash.
                                dialog.show(PreSplashActivity.this, PreSplashActivity.this, getString(R.string.UpdateRequired), getString(R.string.You_must_update_the_app_to_continue_using_it),
                                    null,
                                    null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            String appPackageName = getPackageName();
                                            try {
                                                // The market URI is tried first. If no app handles
                                                // it, the web store page is opened, and if that also
                                                // fails a toast is shown.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                            } catch (ActivityNotFoundException anfe) {
                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                } catch (ActivityNotFoundException noBrowser) {
                                                    Toast.makeText(PreSplashActivity.this, "Unable to open google play store.", Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (Exception e) {
                                                // Any other failure from startActivity also ends in
                                                // the toast.
                                                Toast.makeText(PreSplashActivity.this, "Unable to open google play store.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    },
                                    PreSplashActivity.this.getString(R.string.Update));

                            } else if (VersionComparator.compareVersions("4.8.0", AppConfig.serverConfig.getBranchTv().getAndroid().getCurrentVersion()) == -1) {
                                // In the optional update, the listener passed before the Later
                                // label dismisses the dialog and continues to startSplash. The
                                // listener before the Update label opens the store, as in the
                                // mandatory case.
                                dialog.show(PreSplashActivity.this, PreSplashActivity.this, getString(R.string.Update_Available), getString(R.string.There_is_a_new_version_of_the_app_Would_you_like_to_update_now),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            startSplash();
                                        }
                                    },
                                    getString(R.string.Later),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            String appPackageName = getPackageName();
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                            } catch (ActivityNotFoundException anfe) {
                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                } catch (ActivityNotFoundException noBrowser) {
                                                    Toast.makeText(PreSplashActivity.this, "Unable to open google play store.", Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (Exception e) {
                                                Toast.makeText(PreSplashActivity.this, "Unable to open google play store.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    },
                                    PreSplashActivity.this.getString(R.string.Update));
                            } else {
                                // Neither version check returned -1, so the app goes straight on.
                                startSplash();
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any exception here, such as a null body or a missing branchTv or android
                    // entry, also continues to the splash screen, possibly with serverConfig
                    // already replaced.
                    startSplash();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<app.model.settings.AppConfig>> call,
                Throwable t) {
                // On network failure serverConfig keeps its earlier value, which startSplash uses
                // if it is complete; otherwise it uses the fallback URLs.
                startSplash();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_activity_splash);

        // The version check callback is the only route from this screen to SplashActivity.
        checkVersion();
    }
}
