/*
 * Runs device registration and pairing before the main screen opens. onCreate subscribes the bus
 * handlers, onStart binds socket listeners for "devices/pair" and "devices/register", and onResume
 * connects the socket. A ResetEvent on an unpaired, logged-out device with an open socket requests
 * a device record over REST. The resulting DeviceEvent shows the device code, emits a socket
 * register and schedules another request five minutes later, while an ErrorEvent retries at once.
 * A good pair response logs in and posts PairEvent, which cancels the pending refresh and routes
 * TV pairings to MainActivity. Any other pair response posts RefreshEvent, which restores the
 * session and reconnects the socket.
 */
package co.lorlevan.skiplino.branch.tv.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.lorlevan.skiplino.branch.tv.Activities.Main.MainActivity;
import co.lorlevan.skiplino.branch.tv.R;
import co.lorlevan.skiplino.branch.tv.app.MyApplication;

import app.config.AppConfig;
import app.config.DeviceType;
import app.bus.RxBus;
import app.device.DeviceAuth;
import app.websocket.EventBinder;
import app.websocket.ReadyState;
import app.websocket.WebSocketClient;
import app.event.DeviceEvent;
import app.event.ErrorEvent;
import app.event.LogoutEvent;
import app.event.PairEvent;
import app.event.RefreshEvent;
import app.event.ResetEvent;
import app.model.settings.ApiResponse;
import app.display.model.Configuration;
import app.display.model.Device;
import app.display.model.DisplayConfig;
import app.display.model.LayoutConfiguration;
import app.display.model.TicketType;
import app.network.ApiClient;
import app.tts.ModelDownloader;
import com.orhanobut.logger.Logger;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * Counts back presses and is never reset, so once one press has been counted, every later
     * press exits.
     */
    int backPressCount = 0;
    /**
     * Created in onCreate and cleared both on pairing and in onDestroy. It holds only the
     * scheduled refreshRunnable.
     */
    Handler handler;
    Runnable refreshRunnable;
    /**
     * Set when the code screen was shown for an unpaired device. openMainScreen then reconnects
     * the socket and clears the flag.
     */
    boolean registered = false;
    /**
     * Code of the registered device. While it is null, the screen shows placeholder dots and
     * onResume connects the socket instead.
     */
    String pairCode;

    /**
     * Filled by SplashActivity_ViewBinding during ButterKnife.bind in onCreate, so these fields
     * are null before that call.
     */
    @BindView(R.id.txt_code)
    TextView txtCode;

    @BindView(R.id.view_registration)
    RelativeLayout view_registration;

    /**
     * --- Methods ---
     *
     */
    private void showRegistration() {
        // Placeholder dots are written only while no code has arrived, so a known code stays on
        // screen. Visibility is changed only when needed.
        if (pairCode == null) {
            txtCode.setText("∙ ∙ ∙ ∙");
        }
        if (view_registration.getVisibility() != View.VISIBLE) {
            view_registration.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each handler is a method reference on this activity. onDestroy removes the same six event
     * types by class.
     */
    private void registerEventHandlers() {
        // Bus events: Socket related events
        RxBus.subscribe(this, PairEvent.class, this::onPairEvent);
        RxBus.subscribe(this, ResetEvent.class, this::onSocketOnline);
        RxBus.subscribe(this, LogoutEvent.class, this::onSocketOffline);
        RxBus.subscribe(this, RefreshEvent.class, this::onSocketDisconnect);

        // Bus events: Register device related events
        RxBus.subscribe(this, DeviceEvent.class, this::onRegisterSuccess);
        RxBus.subscribe(this, ErrorEvent.class, this::onRegisterFailure);
    }

    /**
     * Removing every handler callback stops the scheduled five-minute device refresh before
     * routing.
     */
    private void onPairEvent(PairEvent event) {
        if (isFinishing()) return;
        Logger.t(AppConfig.appName).i("Socket Pair Event.");
        // Cancel the pending registration refresh
        handler.removeCallbacksAndMessages(null);

        // Check if login and route to main screen
        checkLoginAndRoute();
    }

    private void onSocketOnline(ResetEvent event) {
        Logger.t(AppConfig.appName).i("Socket Online Event.");
        if (isFinishing()) return;

        // Only a device that is neither logged in nor paired, with the socket OPEN, requests a new
        // device record and shows the code screen. In every other case it just re-emits
        // registration with whatever pairing or device is stored.
        if (!DeviceAuth.isLoggedIn() && WebSocketClient.getInstance().getReadyState() == ReadyState.OPEN) {
            if (!DeviceAuth.hasPair(this)) {
                loadDevices();
                showRegistration();
                registered = true;
            } else {
                registerDevice();
            }
        } else {
            registerDevice();
        }
    }

    private void onSocketOffline(LogoutEvent event) {
        if (isFinishing()) return;
        Logger.t(AppConfig.appName).i("Socket Offline Event.");
    }

    /**
     * handlePairResponse posts this event after a failed pairing. The handler restores the
     * session, forces the socket to disconnect and then connect, and keeps the code screen up.
     */
    private void onSocketDisconnect(RefreshEvent event) {
        if (isFinishing()) return;
        Logger.t(AppConfig.appName).i("Socket Disconnect Event.");
        DeviceAuth.restoreSession(this);
        WebSocketClient.getInstance().disconnect();
        WebSocketClient.getInstance().connect();
        showRegistration();
    }

    /**
     * The device is stored first and read back, so pairCode matches what DeviceAuth holds. A null
     * read stops before anything is scheduled or emitted.
     */
    private void onRegisterSuccess(DeviceEvent event) {
        if (isFinishing()) return;
        Logger.t(AppConfig.appName).i("Socket Success Register Event.");

        DeviceAuth.setDevice(this, event.getDevice());
        Device d = DeviceAuth.getDevice(this);
        if (d == null)
            return;

        txtCode.setText(d.getCode());
        // The refresh is scheduled for 1000 * 60 * 5 = 300000 ms. When it fires, loadDevices leads
        // to another DeviceEvent and another schedule, so a fresh code is fetched about every five
        // minutes until a pair event clears the handler.
        pairCode = d.getCode();

        // Schedule a new register request: 5 minutes
        handler.postDelayed(refreshRunnable, 1000 * 60 * 5);

        // Register device socket
        registerDevice();
    }

    /**
     * Any REST failure, including a body with no devices, requests again at once with no delay.
     */
    private void onRegisterFailure(ErrorEvent event) {
        if (isFinishing()) return;
        Logger.t(AppConfig.appName).i("Socket Failure Register Event.");
        loadDevices();
    }

    /**
     * The order of the checks matters: the null check guards getStatusCode, and login is attempted
     * only for status 200. The outcome goes out on the bus for the subscribed handlers to act on.
     */
    private void handlePairResponse(String event, String json) {
        ApiResponse<DisplayConfig<Configuration>> response = DisplayConfig.parseResponse(json);
        if (response == null || response.getStatusCode() != 200 || !DeviceAuth.login(this, response.getData())) {
            RxBus.post(new RefreshEvent());
        } else {
            RxBus.post(new PairEvent(response));
        }
    }

    // Register socket listeners
    private void registerDeviceListeners() {
        // This runs from onStart, so the listeners are bound each time the activity starts.
        EventBinder eventBinder = WebSocketClient.getInstance().bind(this);
        eventBinder.subscribeNamed("devices/pair", this::handlePairResponse);
        eventBinder.subscribeNamed("devices/register", (event, json) -> {
            // Register device response
            ApiResponse<String> response = ApiResponse.fromJson(json, String.class);
            // Only the logged-in flag changes here. onSocketOnline reads it to choose between
            // requesting a device and re-registering.
            if (response.getStatusCode() == 200) {
                DeviceAuth.setLoggedIn(true);
            }
        });
    }

    /**
     * Returns null on every path; its work is the routing. A TV pairing is re-parsed from its
     * string form with LayoutConfiguration as the configuration type. Any other type clears the
     * session through restoreSession.
     */
    public final <D extends Configuration> DisplayConfig<D> checkLoginAndRoute() {
        final DisplayConfig<D> pairData = DeviceAuth.getPair(this);
        if (pairData == null) return null;

        TicketType appType = pairData.getAppType();
        if (appType == null) return null;

        // Routes to the proper main screen by app type, otherwise logs out
        switch (appType) {
            case TV:
                DisplayConfig<LayoutConfiguration> config = DisplayConfig.fromJsonTyped(pairData.toString(), LayoutConfiguration.class);
                openMainScreen(config);
                break;
            default:
                DeviceAuth.restoreSession(this);
                Logger.e("Wrong login data => logout");
        }
        return null;
    }

    protected void loadDevices() {
        // Device info is built for the TV device type and sent asynchronously. Results return only
        // through the bus, as a DeviceEvent or an ErrorEvent.
        final Device.DeviceInfo deviceInfo = Device.DeviceInfo.create(this, DeviceType.TV);
        ApiClient.getApiService().insertDevices(deviceInfo).enqueue(new Callback<ApiResponse<List<Device>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Device>>> call, Response<ApiResponse<List<Device>>> response) {
                ApiResponse<List<Device>> object = response.body();
                // Success needs a body, status 200 and a non-empty list, and only the first device
                // is used. For example, status 200 with an empty list still posts
                // ErrorEvent(null).
                if (object != null && object.getStatusCode() == 200 && object.getData() != null && object.getData().size() > 0) {
                    RxBus.post(new DeviceEvent(object.getData().get(0)));
                } else {
                    RxBus.post(new ErrorEvent(null)); // JSON Response unsuccessful.
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Device>>> call, Throwable t) {
                RxBus.post(new ErrorEvent(t)); // Server failed to process.
            }
        });
    }

    protected void registerDevice() {
        // A stored pairing takes precedence over a bare device. With neither stored, nothing is
        // emitted.
        if (DeviceAuth.hasPair(this)) {
            WebSocketClient.getInstance().emit("devices/register", DeviceAuth.getPair(this).toString());
        } else if (DeviceAuth.hasDevice(this)) {
            WebSocketClient.getInstance().emit("devices/register", DeviceAuth.getDevice(this).toString());
        }
    }

    public void openMainScreen(final DisplayConfig<LayoutConfiguration> pairData) {
        pairData.getConfigurations().getLayout();
        String pair = pairData.toString();

        // Reconnect the socket
        if (registered) {
            // The socket is reconnected only if the code screen was shown in this session, and the
            // flag is cleared after the reconnect.
            WebSocketClient.getInstance().disconnect();
            WebSocketClient.getInstance().connect();
            registered = false;
        }

        // ModelDownloader is constructed on a separate thread, alongside the switch to
        // MainActivity. Exceptions from it are only printed.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    new ModelDownloader(pairData, SplashActivity.this, SplashActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();

        // MainActivity receives the pairing JSON under the extra "INTENT_PAIR_DATA". Finishing the
        // activity removes the splash screen from the back stack.
        startActivity(new Intent(SplashActivity.this, MainActivity.class).putExtra("INTENT_PAIR_DATA", pair));
        finish();
    }

    /**
     * --- Events ---
     *
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // Only the key-down of DPAD_CENTER opens settings and is consumed. Its key-up and every
        // other key go through normal dispatch.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && action == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onBackPressed() {
        // The first press shows the toast and sets the count to 1. The second press ends the
        // process.
        if (backPressCount >= 1) {
            Runtime.getRuntime().exit(0);
        } else {
            Toast.makeText(this, "Press the back button once again to close the application.", Toast.LENGTH_SHORT).show();
            backPressCount++;
        }
    }

    /**
     * --- Lifecycle ---
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.initConnection();
        setContentView(R.layout.v3_activity_splash);
        ButterKnife.bind(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // When debugMode is set, it is cleared and the app restarts through PreSplashActivity. The
        // process exits, so nothing below runs in that case.
        if (AppConfig.debugMode) {
            AppConfig.debugMode = false;
            Intent i = new Intent(this, PreSplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            Runtime.getRuntime().exit(0);
        }

        Logger.t(AppConfig.appName).i("SplashActivity.");
        // A no-argument Handler binds to the current thread's looper, the main thread here, so
        // refreshRunnable runs on the UI thread.
        handler = new Handler();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                loadDevices();
            }
        };
        // Subscriptions come last because onRegisterSuccess and onPairEvent use the handler and
        // refreshRunnable created just above.
        registerEventHandlers();
    }

    @Override
    protected void onDestroy() {
        // Pending refreshes are dropped so loadDevices cannot run after destruction. Bus
        // subscriptions are then removed by event class.
        super.onDestroy();
        // Remove all callbacks and messages from the handle queue
        handler.removeCallbacksAndMessages(null);

        // Bus events: Socket related events
        RxBus.unsubscribe(PairEvent.class);
        RxBus.unsubscribe(ResetEvent.class);
        RxBus.unsubscribe(LogoutEvent.class);
        RxBus.unsubscribe(RefreshEvent.class);

        // Bus events: Register device related events
        RxBus.unsubscribe(DeviceEvent.class);
        RxBus.unsubscribe(ErrorEvent.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // If a code is already known, the code screen is only made visible again. Otherwise the
        // socket is connected to start the registration flow.
        if (pairCode != null) {
            showRegistration();
        } else {
            WebSocketClient.getInstance().connect();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerDeviceListeners();
    }
}
