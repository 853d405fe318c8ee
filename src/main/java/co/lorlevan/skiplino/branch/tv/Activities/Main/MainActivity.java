/*
 * Shows ticket layouts for a paired device. onCreate parses the pair JSON passed in
 * INTENT_PAIR_DATA, opens the matching screen and listens for PairEvent on the bus. onStart binds
 * socket handlers: a devices/pair reply that is accepted is stored through DeviceAuth.login and
 * republished as PairEvent, while any other reply posts a RefreshEvent that BaseActivity handles.
 * A 200 devices/register reply marks the device as logged in.
 */
package co.lorlevan.skiplino.branch.tv.Activities.Main;

import android.os.Bundle;

import app.event.PairEvent;
import app.event.RefreshEvent;
import app.model.settings.ApiResponse;
import app.display.model.Configuration;
import app.display.model.DisplayConfig;
import app.display.model.LayoutConfiguration;
import app.config.AppConfig;
import app.bus.RxBus;
import app.device.DeviceAuth;
import app.websocket.EventBinder;
import app.websocket.WebSocketClient;

import co.lorlevan.skiplino.branch.tv.Activities.BaseActivity;
import co.lorlevan.skiplino.branch.tv.R;

import com.orhanobut.logger.Logger;

public class MainActivity extends BaseActivity {
    protected DisplayConfig<LayoutConfiguration> pairData;


    private void handlePairResponse(String topic, String body) {
        // A null parse, a non-200 status or a rejected login all fall through to the RefreshEvent.
        ApiResponse<DisplayConfig<Configuration>> settingResponse = DisplayConfig.parseResponse(body);
        if (settingResponse != null) {
            if (settingResponse.getStatusCode() == 200 && DeviceAuth.login(MainActivity.this, settingResponse.getData())) {
                RxBus.post(new PairEvent(settingResponse));
                return;
            }
        }
        RxBus.post(new RefreshEvent());
    }


    private void onPairDataChanged(PairEvent event) {
        if (pairData != null && restorePairData() != null && pairData.toString().equals(restorePairData().toString())) {
            return;
        }
        pairData = restorePairData();
        if (pairData != null) {
            openPairedScreen(pairData);
        }

    }

    public void registerPairListener() {
        RxBus.subscribe(this, PairEvent.class, this::onPairDataChanged);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_activity_main);
        Logger.t(AppConfig.appName).i("MainActivity.");
        offlineButton=findViewById(R.id.offlineBtn);
        // The activity must be started with extras, as openPairedScreen does; otherwise
        // getExtras() returns null and this line throws.
        String currentPairData = getIntent().getExtras().getString("INTENT_PAIR_DATA", "");
        pairData = DisplayConfig.fromJsonTyped(currentPairData, LayoutConfiguration.class);
        openPairedScreen(pairData);
        registerPairListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so the handlers are bound again on every
        // start.
        EventBinder eventBinder = WebSocketClient.getInstance().bind(this);
        eventBinder.subscribeNamed("devices/pair", this::handlePairResponse);

        eventBinder.subscribeNamed("devices/register", (topic, response) -> {
            ApiResponse<String> settingResponse = ApiResponse.fromJson(response, String.class);
            if (settingResponse.getStatusCode() == 200) {

                DeviceAuth.setLoggedIn(true);
            }

        });
    }
}
