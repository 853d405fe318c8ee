/*
 * Shared base for the TV screens: on creation it keeps the screen on, connects the shared socket
 * client, subscribes five bus handlers, schedules the device status job and hides the system UI.
 * Bus events drive device registration, the offline button and an environment reload that rebuilds
 * the socket, while restorePairData and openPairedScreen turn stored pair data into a full screen
 * activity or a ticket fragment. Subclasses must assign offlineButton before a ResetEvent or
 * LogoutEvent arrives, since both handlers use it. Every failure in the reload path finishes the
 * screen, restores the session and restarts at PreSplashActivity.
 */
package co.lorlevan.skiplino.branch.tv.Activities;

import androidx.appcompat.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.event.DeviceEvent;
import app.event.ErrorEvent;
import app.event.LogoutEvent;
import app.event.RefreshEvent;
import app.event.ResetEvent;
import app.jobs.device.DeviceStatusJob;
import app.model.settings.ApiResponse;
import app.display.model.Configuration;
import app.display.model.DisplayConfig;
import app.display.model.LayoutConfiguration;
import app.display.model.SyncResponse;
import app.display.model.TicketType;
import app.network.ApiBase;
import app.network.ApiClient;
import app.config.AppConfig;
import app.bus.RxBus;
import app.device.DeviceAuth;
import app.date.PreferenceStore;
import app.websocket.WebSocketClient;

import co.lorlevan.skiplino.branch.tv.Activities.Main.MainActivity;
import co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments.HorizontalTicketFragment;
import co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments.TicketBaseFragment;
import co.lorlevan.skiplino.branch.tv.Activities.Main.TicketsFragments.VerticalTicketsFragment;
import co.lorlevan.skiplino.branch.tv.R;

import com.orhanobut.logger.Logger;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {

    /**
     * backPressCount is never reset in this class, so every press after the first exits.
     * retryCount rises only after a successful environment reload, and once it is above zero
     * loadEnvironment skips the fetch and restarts instead.
     */
    int backPressCount = 0, retryCount = 0;



    /**
     * Not assigned here; subclasses such as MainActivity find it in their own layout, and the
     * ResetEvent and LogoutEvent handlers dereference it.
     */
    public Button offlineButton;

    private void hideSystemUi() {
        View view = getWindow().getDecorView();
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Each bus handler returns early once the activity is finishing. Registration prefers the
     * stored pair data over the bare device record; with neither stored, nothing is emitted,
     * though the offline button is still hidden.
     */
    private void registerDevice(ResetEvent event) {

        if (isFinishing()) {
            return;
        }
        offlineButton.setVisibility(View.GONE);
        if (DeviceAuth.hasPair(this)) {
            WebSocketClient.getInstance().emit("devices/register", DeviceAuth.getPair(this).toString());
        } else if (DeviceAuth.hasDevice(this)) {
            WebSocketClient.getInstance().emit("devices/register", DeviceAuth.getDevice(this).toString());
        }
    }

    private void showOfflineButton(LogoutEvent event) {
        if (isFinishing()) {
            return;
        }
        offlineButton.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches server config only on the first refresh and only when no env preference is stored.
     * Every other outcome (a later refresh, a non-200 reply, an exception, a network failure)
     * finishes this screen, restores the session and restarts from PreSplashActivity.
     */
    private void loadEnvironment(RefreshEvent event) {
        if (isFinishing()) {
            return;
        }
        if (retryCount == 0 && PreferenceStore.getString(BaseActivity.this, "env") == null) {
            ApiClient.getApiService().getAppVersion().enqueue(new Callback<ApiResponse<app.model.settings.AppConfig>>() {
                @Override
                public void onResponse(Call<ApiResponse<app.model.settings.AppConfig>> call, Response<ApiResponse<app.model.settings.AppConfig>> response) {
                    try {
                        if (response.code() == 200) {
                            // A 200 reply with a null body throws here and takes the catch path.
                            AppConfig.serverConfig = response.body().getData();

                            Log.e("api", AppConfig.activeApiUrl + " - " + AppConfig.activeSocketUrl);
                            if (AppConfig.serverConfig != null && AppConfig.serverConfig.getBranchTv() != null && AppConfig.serverConfig.getBranchTv().getAndroid() != null && AppConfig.serverConfig.getBranchTv().getAndroid().getUrl() != null) {
                                // The URLs are overwritten only when every link in this chain is
                                // non-null; otherwise the previous values stay and the socket
                                // reconnects with them. A null AppConfig.activeApiUrl or activeSocketUrl
                                // throws here and takes the catch path.
                                if (!AppConfig.activeApiUrl.equals(AppConfig.serverConfig.getBranchTv().getAndroid().getUrl().getApi())) {
                                    AppConfig.activeApiUrl = AppConfig.serverConfig.getBranchTv().getAndroid().getUrl().getApi();
                                }
                                if (!AppConfig.activeSocketUrl.equals(AppConfig.serverConfig.getBranchTv().getAndroid().getUrl().getWebsocket())) {
                                    AppConfig.activeSocketUrl = AppConfig.serverConfig.getBranchTv().getAndroid().getUrl().getWebsocket();
                                }
                                Log.e("api2", AppConfig.activeApiUrl + " - " + AppConfig.activeSocketUrl);
                            }

                            // Recreate the socket connection
                            WebSocketClient.getInstance().disconnect();
                            // The order matters: the old socket is disconnected before a new
                            // client, built from the current activeSocketUrl, is installed, so
                            // connect() below uses that client.
                            ApiBase.resetRetrofit();
                            Request.Builder builder = new Request.Builder();
                            builder.url(AppConfig.activeSocketUrl);

                            Request okHttpClient = builder.build();
                            WebSocketClient.setClient(okHttpClient);
                            WebSocketClient.getInstance().connect();
                            // Counted only after the rebuild succeeds, so the next RefreshEvent
                            // goes straight to the restart branch below.
                            retryCount++;

                        } else {
                            // The non-200 reply, the catch block, onFailure and the outer else all
                            // use the same finish, restore and restart sequence.
                            finish();
                            DeviceAuth.restoreSession(BaseActivity.this);
                            startActivity(new Intent(BaseActivity.this, PreSplashActivity.class));

                        }
                    } catch (Exception e) {
                        finish();
                        DeviceAuth.restoreSession(BaseActivity.this);
                        startActivity(new Intent(BaseActivity.this, PreSplashActivity.class));
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<app.model.settings.AppConfig>> call, Throwable t) {
                    finish();
                    DeviceAuth.restoreSession(BaseActivity.this);
                    startActivity(new Intent(BaseActivity.this, PreSplashActivity.class));

                }
            });
        } else {
            finish();
            DeviceAuth.restoreSession(BaseActivity.this);
            startActivity(new Intent(BaseActivity.this, PreSplashActivity.class));
        }


    }

    private void showMessage(DeviceEvent event) {
        if (isFinishing()) {
            return;
        }
        DeviceAuth.setDevice(this, event.getDevice());

    }

    private void onIgnoredEvent(ErrorEvent event) {
        if (isFinishing()) {
            return;
        }
    }


    /**
     * Each handler is registered with this activity as owner, which lets onDestroy release them
     * with a single unsubscribe call.
     */
    public void subscribeEvents() {
        RxBus.subscribe(this, ResetEvent.class, this::registerDevice);
        RxBus.subscribe(this, LogoutEvent.class, this::showOfflineButton);
        RxBus.subscribe(this, RefreshEvent.class, this::loadEnvironment);
        RxBus.subscribe(this, DeviceEvent.class, this::showMessage);
        RxBus.subscribe(this, ErrorEvent.class, this::onIgnoredEvent);
    }




    /**
     * Returns null on every path, so the result carries no data; the work is done as side effects.
     * A TV pair opens its screen, unless this is a FullscreenLayout in screen saver mode, which
     * just finishes. Any other type restores the session. Null pair data or a null type return
     * without doing anything.
     */
    public final <D extends Configuration> DisplayConfig<D> restorePairData() {
        DisplayConfig<D> data = DeviceAuth.getPair(this);
        if (data == null) {
            return null;
        }

        TicketType type = data.getAppType();
        if (type == null) {
            return null;
        }

        switch (type) {
            case TV: {
                if (this instanceof FullscreenLayout) {
                    if (((FullscreenLayout) this).screenSaver) {
                        finish();
                        return null;
                    }
                }
                // The stored pair is re-parsed from its JSON so that its configuration is typed as
                // LayoutConfiguration for openPairedScreen.
                DisplayConfig<LayoutConfiguration> typedData = DisplayConfig.fromJsonTyped(data.toString(), LayoutConfiguration.class);
                openPairedScreen(typedData);
                return null;
            }
        }
        DeviceAuth.restoreSession(this);
        Logger.e("Wrong login data => logout");
        return null;
    }

    protected void openPairedScreen(DisplayConfig<LayoutConfiguration> data) {

        // Throws if the configuration, layout or layout type is null, since each is dereferenced.
        boolean fullscreen = data.getConfigurations().getLayout().getLayoutType().equals(SyncResponse.LayoutType.FullScreen);

        // MainActivity stays open for non-fullscreen layouts and only swaps fragments.
        // FullscreenLayout is always replaced, by itself or by MainActivity, with the pair JSON
        // handed over in INTENT_PAIR_DATA. Other subclasses do nothing here.
        if (this instanceof MainActivity) {
            if (!isFinishing() && !isDestroyed()) {
                if (fullscreen) {
                    // Full screen mode
                    startActivity(new Intent(this, FullscreenLayout.class).putExtra("isScreenSaver", false).putExtra("INTENT_PAIR_DATA", data.toString()));
                    finish();
                } else {
                    showTicketFragment(data);
                }
            }
        }
        if (this instanceof FullscreenLayout) {
            if (!isFinishing() && !isDestroyed()) {
                Intent newIntent;
                if (fullscreen) {
                    // Full screen mode
                    newIntent = new Intent(this, FullscreenLayout.class).putExtra("isScreenSaver", false);

                } else {
                    newIntent = new Intent(this, MainActivity.class);
                }
                startActivity(newIntent.putExtra("INTENT_PAIR_DATA", data.toString()));
                finish();
            }
        }
    }

    /**
     * Vertical and VerticalMedia layouts use VerticalTicketsFragment; every other type uses
     * HorizontalTicketFragment. If the container already holds the matching kind, the new data
     * goes to it through onDeviceEvent and no transaction runs. Otherwise a fresh fragment built
     * from the pair JSON replaces whatever the container holds.
     */
    public void showTicketFragment(DisplayConfig<LayoutConfiguration> data) {
        SyncResponse activeLayout = data.getConfigurations().getLayout();
        boolean vertical = (activeLayout.getLayoutType().equals(SyncResponse.LayoutType.Vertical)) || (activeLayout.getLayoutType().equals(SyncResponse.LayoutType.VerticalMedia));
        String currentPairData = data.toString();

        TicketBaseFragment f = (vertical) ?
                (getSupportFragmentManager().findFragmentById(R.id.containerLayout) instanceof VerticalTicketsFragment) ? (VerticalTicketsFragment) getSupportFragmentManager().findFragmentById(R.id.containerLayout) : VerticalTicketsFragment.newInstance(currentPairData)
                : (getSupportFragmentManager().findFragmentById(R.id.containerLayout) instanceof HorizontalTicketFragment) ? (HorizontalTicketFragment) getSupportFragmentManager().findFragmentById(R.id.containerLayout) : HorizontalTicketFragment.newInstance(currentPairData);

        if (vertical && (getSupportFragmentManager().findFragmentById(R.id.containerLayout) instanceof VerticalTicketsFragment)) {
            ((VerticalTicketsFragment) f).onDeviceEvent(data);
            return;
        }

        if (!vertical && (getSupportFragmentManager().findFragmentById(R.id.containerLayout) instanceof HorizontalTicketFragment)) {
            ((HorizontalTicketFragment) f).onDeviceEvent(data);
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.containerLayout, f);
        // Allowing state loss lets a bus-triggered update commit after state was saved, but then
        // the change is not kept if the activity is restored.
        transaction.commitAllowingStateLoss();

    }




    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {

            // A centre press on the remote opens settings. Only ACTION_DOWN is consumed, so the
            // matching ACTION_UP still reaches super.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (action == KeyEvent.ACTION_DOWN) {
                    Intent intent = new Intent(this, SettingsActivity.class);
                    startActivity(intent);
                    return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The first press only shows a toast. Any later press closes every activity in the task
        // and then ends the process.
        if (backPressCount >= 1) {
            finishAffinity();
            Runtime.getRuntime().exit(0);
        } else {
            Toast.makeText(this, "Press the back button once again to close the application.", Toast.LENGTH_SHORT).show();
            backPressCount++;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every creation of a screen built on this class.
        AppConfig.debugMode = true;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The socket client is a shared instance, so each new screen calls connect on the same
        // object.
        WebSocketClient.getInstance().connect();
        subscribeEvents();
        DeviceStatusJob.schedule();
        hideSystemUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Every subscription this screen made, PairEvent's from MainActivity.registerPairListener
        // included, is released here; another screen's stay.
        RxBus.unsubscribe(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Checked on every resume: with no stored pair data, the screen closes and the app
        // restarts at PreSplashActivity.
        if (!DeviceAuth.hasPair(this)) {
            finish();
            startActivity(new Intent(this, PreSplashActivity.class));
        }

    }


}
