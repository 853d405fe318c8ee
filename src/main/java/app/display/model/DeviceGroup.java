/*
 * Device group settings read from JSON: the group id, localized strings by key, screen options and
 * a list of services. toString writes them back through the shared Gson.
 */
package app.display.model;

import app.config.AppConfig;
import app.model.settings.NamedEntity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class DeviceGroup extends NamedEntity {


    @Expose
    @SerializedName("groupId")
    protected String groupId;
    @Expose
    @SerializedName("localizations")
    protected Map<String, String> localizations = null;
    @Expose
    @SerializedName("screenOptions")
    protected DeviceGroup.ScreenOptions screenOptions;

    @Expose
    @SerializedName("services")
    private List<Object> services = null;

    /**
     * Reports groupId as the entity id, so lookups by entity id match on the group id.
     */
    @Override
    public String getEntityId() {
        return groupId;
    }

    /**
     * Creates and keeps default options when none were deserialized, so callers always get an
     * instance with voice and peep both true.
     */
    public ScreenOptions getScreenOptions() {
        if(screenOptions == null) {
            screenOptions = new ScreenOptions();
        }
        return screenOptions;
    }

    @Override
    public String toString() {
        return AppConfig.getGson().toJson(this, DeviceGroup.class);
    }

    public static class ScreenOptions {

        @Expose
        @SerializedName("voice")
        private boolean voice =  true;
        @Expose
        @SerializedName("peep")
        private boolean peep =  true;

        public boolean isPeep() {
            return peep;
        }

        public boolean isVoice() {
            return voice;
        }
    }
}
