/*
 * A named entity that also carries one logo string, which Gson reads from the JSON key "logo".
 */
package app.display.model;

import app.model.settings.NamedEntity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogoSettings extends NamedEntity {

    @SerializedName("logo")
    @Expose
    private String logo;

    public String getLogo() { return logo;}
}
