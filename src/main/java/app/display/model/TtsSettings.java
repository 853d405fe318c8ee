/*
 * A named entity whose JSON key "tts" holds a list of Localization entries, returned by getVoices
 * and null when the key is absent.
 */
package app.display.model;

import app.model.settings.NamedEntity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TtsSettings extends NamedEntity {

    @SerializedName("tts")
    @Expose
    private List<Localization> voices;

    public List<Localization> getVoices() {
        return voices;
    }
}
