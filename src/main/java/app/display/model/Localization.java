/*
 * Localization record for one language, naming a default and a custom resource file, each given by
 * url and version.
 */
package app.display.model;

import app.model.settings.NamedEntity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Localization extends NamedEntity  {

    @Expose
    @SerializedName("language")
    String language;
    @Expose
    @SerializedName("default")
    LocalizationFile defaultResource;
    @Expose
    @SerializedName("custom")
    LocalizationFile customResource;

    /**
     * Location and version of one resource file as sent in JSON; the getters return them
     * unchanged, and they may be null when a key is absent.
     */
    public class LocalizationFile {
        @Expose
        @SerializedName("url")
        String url;
        @Expose
        @SerializedName("version")
        String version;

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }
    }

    public LocalizationFile getCustomResource() {
        return customResource;
    }

    public String getLanguage() {
        return language;
    }

    public LocalizationFile getDefaultResource() {
        return defaultResource;
    }
}
