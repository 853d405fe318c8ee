/*
 * Process-wide static settings: endpoint strings for the main, staging and fallback servers,
 * active endpoints and a server config that start as null, an app name, a debug flag, and one Gson
 * instance built once in the static initializer and handed out by getGson.
 */
package app.config;

import app.display.model.Configuration;
import app.network.converter.PolymorphicAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

public abstract class AppConfig {
    private static final Gson gson;

    public static app.model.settings.AppConfig serverConfig = null;

    public static String activeApiUrl = null;
    public static String activeSocketUrl = null;

    /* Network. */
    public static String apiUrl = "https://api.service.example/";
    public static String socketUrl = "wss://api.service.example/";
    public static String stagingApiUrl = "https://staging.api.service.example/";
    public static String stagingSocketUrl = "wss://staging.api.service.example/";

    public static String fallbackApiUrl = "http://203.0.113.10:3452/";
    public static String fallbackSocketUrl = "ws://203.0.113.10:3452/";

    /* Custom "globals" */
    public static String appName = "SampleApp";

    public static Boolean debugMode = Boolean.FALSE;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // Only fields marked with Expose are read or written, dates use this pattern with a
        // numeric zone offset, and Configuration values go through PolymorphicAdapter with the
        // type key map below, which holds no entries.
        builder.excludeFieldsWithoutExposeAnnotation();

        // Type key to configuration class map; no entries registered.
        HashMap<String, Class> adapterMap = new HashMap<String, Class>() {{
        }};

        // Add configurations adapter with type key.
        builder.registerTypeAdapter(Configuration.class, new PolymorphicAdapter<>(adapterMap));

        gson = builder.create();
    }

    /**
     * Gets gson across the whole app.
     *
     * @return the app gson
     */
    public static Gson getGson() {
        return gson;
    }
}
