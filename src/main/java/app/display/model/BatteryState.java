/*
 * Four battery states, each read from and written to JSON by Gson under the lowercase name in its
 * annotation.
 */
package app.display.model;

import com.google.gson.annotations.SerializedName;

public enum BatteryState {
    @SerializedName("unknown") UNKNOWN,
    @SerializedName("unplugged") UNPLUGGED,
    @SerializedName("charging") CHARGING,
    @SerializedName("full") FULL
}
