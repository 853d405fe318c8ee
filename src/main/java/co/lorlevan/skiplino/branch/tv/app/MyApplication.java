/*
 * Sets up app-wide services on start and offers a static call that opens the socket connection.
 * onCreate installs a logger adapter that drops every message and registers DeviceStatusJobCreator
 * with JobManager. initConnection is not called from onCreate, so the socket opens only when a
 * caller invokes it. Socket state changes and the disconnect event are turned into RxBus events.
 */
package co.lorlevan.skiplino.branch.tv.app;

import android.app.Application;

import com.evernote.android.job.JobManager;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import app.bus.Event;
import app.bus.RxBus;
import app.config.AppConfig;
import app.event.LogoutEvent;
import app.event.RefreshEvent;
import app.event.ResetEvent;
import app.jobs.DeviceStatusJobCreator;
import app.websocket.ReadyState;
import app.websocket.WebSocketClient;
import app.websocket.SocketListener;
import app.websocket.WebSocketBuilder;

import java.util.concurrent.TimeUnit;

public class MyApplication extends Application {

    /**
     * Opens the socket using AppConfig.activeSocketUrl with a 10-second timeout, then maps connection
     * states to bus events.
     */
    public static void initConnection() {
        WebSocketBuilder builder = WebSocketBuilder.fromUrl(AppConfig.activeSocketUrl);
        builder.setTimeout(10L, TimeUnit.SECONDS);
        builder.build();
        // build runs before getInstance, and the listeners are attached to the instance that
        // getInstance returns.
        WebSocketClient socketClient = WebSocketClient.getInstance();
        socketClient.addListener(new SocketListener() {
            @Override
            public void onStateChange(ReadyState state) {
                Event event = null;
                switch (state) {
                    case OPEN:
                        event = new ResetEvent();
                        break;
                    case CONNECT_ERROR:
                    case RECONNECT_ATTEMPT:
                    case RECONNECTING:
                        event = new LogoutEvent();
                        break;
                    // Closing states close the client and return early, so no bus event is posted
                    // for them.
                    case CLOSING:
                    case CLOSED:
                        WebSocketClient.getInstance().close();
                        return;
                    // Any other state also returns, so event is never null when it reaches
                    // RxBus.post.
                    default:
                        return;
                }

                RxBus.post(event);
            }
        });

        // The named disconnect event posts a RefreshEvent, separately from the state mapping
        // above.
        socketClient.addEventListener("disconnect", objects -> {
            RxBus.post(new RefreshEvent());
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Returning false for every priority and tag silences all Logger output.
                return false;
            }
        });
        /* initialise JobManager */
        JobManager.create(this).addJobCreator(new DeviceStatusJobCreator());
    }
}
