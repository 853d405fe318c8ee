/*
 * Device configuration whose payload type is chosen at parse time. The static parsers build a
 * generic Type for DisplayConfig with a given payload class, so Gson fills configurations with
 * that class. Getters fill in defaults where the JSON left app type or theme null.
 */
package app.display.model;

import app.config.AppConfig;
import app.config.DeviceType;
import app.model.settings.ApiResponse;
import app.model.settings.Theme;
import app.network.converter.ParameterizedTypeImpl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;

public class DisplayConfig<T extends Configuration> extends Device {

    private static final String TAG = "DisplayConfig";

    /**
     * Builds the parameterized type from the given type arguments; without it Gson would not know
     * the concrete class for the generic configurations field.
     */
    public static <D extends Configuration> DisplayConfig<D> fromJsonTyped(String json, Type... valueTypes) {
        Type type = ParameterizedTypeImpl.create(DisplayConfig.class, valueTypes, null);
        return AppConfig.getGson().fromJson(json, type);
    }

    /**
     * Any parse failure is logged under the DisplayConfig tag and turned into a null return, so
     * callers must check for null.
     */
    public static <D extends Configuration> DisplayConfig<D> fromLayoutJson(String json) {
        try {
            return fromJsonTyped(json, LayoutConfiguration.class);
        } catch (Exception e) {
            Logger.t(TAG).e(e, e.getMessage());
        }

        return null;
    }

    /**
     * Same contract as fromLayoutJson, but for a response wrapped in ApiResponse, with the payload
     * parsed as LayoutConfiguration.
     */
    public static ApiResponse<DisplayConfig<Configuration>> parseResponse(String json) {
        try {
            return ApiResponse.fromJson(json, new TypeToken<DisplayConfig<LayoutConfiguration>>() {
            }.getType());
        } catch (Exception e) {
            Logger.t(TAG).e(e, e.getMessage());
        }
        return null;
    }

    @Expose
    @SerializedName("type")
    private DeviceType type;
    @Expose
    @SerializedName("appType")
    private TicketType appType;
    @Expose
    @SerializedName("theme")
    private Theme theme = Theme.createDefault();
    @Expose
    @SerializedName("company")
    private LogoSettings company;
    @Expose
    @SerializedName("branch")
    private TtsSettings branch;

    @Expose
    @SerializedName("configurations")
    private T configurations;

    /**
     * A missing app type becomes TV and is stored, so later calls return the same value.
     */
    public TicketType getAppType() {
        if(appType == null) {
            appType = TicketType.TV;
        }
        return appType;
    }

    public TtsSettings getBranch() {
        return branch;
    }

    public LogoSettings getCompany() {
        return company;
    }

    public T getConfigurations() {
        return configurations;
    }

    public Theme getTheme() {
        if(theme == null) {
            theme = Theme.createDefault();
        }
        return theme;
    }

    /**
     * Both company and branch must be set. The label joins their names with a spaced hyphen; for
     * example, names A and B give A - B.
     */
    public String getLabel() {
        return company.getName() + " - " + branch.getName();
    }

    @Override
    public String toString() {
        return AppConfig.getGson().toJson(this, DisplayConfig.class);
    }
}
