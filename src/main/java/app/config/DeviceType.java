/*
 * Device kinds whose Gson JSON form and whose toString both give the lowercase names tablet and
 * tv.
 */
package app.config;

import com.google.gson.annotations.SerializedName;

public enum DeviceType {

    @SerializedName("tablet")
    TABLET("tablet"),

    @SerializedName("tv")
    TV("tv");

    private final String name;

    DeviceType(String s) {
        name = s;
    }

    @Override
    public String toString() {
        return name;
    }
}
