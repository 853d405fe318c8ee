/*
 * Layout payload for a display: the sync layout data plus the list of device groups it serves.
 */
package app.display.model;

import app.config.AppConfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LayoutConfiguration implements Configuration {

    @Expose
    @SerializedName("layout")
    private SyncResponse layout;

    @Expose
    @SerializedName("groups")
    private List<DeviceGroup> groups;

    /**
     * Stores an empty list when groups were absent, so additions to the returned list persist and
     * iteration needs no null check.
     */
    public List<DeviceGroup> getGroups() {
        if(groups == null) {
            groups = new ArrayList<>();
        }
        return groups;
    }

    public SyncResponse getLayout() {
        return layout;
    }

    @Override
    public String toString() {
        return AppConfig.getGson().toJson(this, LayoutConfiguration.class);
    }
}
