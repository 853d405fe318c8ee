/*
 * Maps a configuration JSON object with the keys Branch, Skiplino and BranchTV, each holding an
 * "android" section of version strings. Only the BranchTV part can be read through getters, giving
 * its current and required versions and its api and websocket addresses.
 */
package app.model.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppConfig {

    /**
     * The JSON keys are capitalised, so the SerializedName values, not the field names, decide
     * what is read.
     */
    @SerializedName("Branch")
    @Expose
    private BranchConfig branch;

    @SerializedName("Skiplino")
    @Expose
    private SkiplinoConfig skiplino;

    /**
     * Stays null when the JSON has no BranchTV key, so callers of getBranchTv must check before
     * going deeper.
     */
    @SerializedName("BranchTV")
    @Expose
    private BranchTvConfig branchTv;

    public BranchTvConfig getBranchTv() {
        return branchTv;
    }

    public class BranchTvConfig {

        @SerializedName("android")
        @Expose
        private BranchTvVersion android;

        public BranchTvVersion getAndroid() {
            return android;
        }

        public class BranchTvVersion {

            @SerializedName("latestSupportedVersion")
            @Expose
            private String latestSupportedVersion;
            @SerializedName("currentVersion")
            @Expose
            private String currentVersion;
            /**
             * All versions are kept as raw strings; nothing here parses or compares them.
             */
            @SerializedName("requiredVersion")
            @Expose
            private String requiredVersion;
            /**
             * Holds the API and websocket addresses, read from the nested "url" object.
             */
            @SerializedName("url")
            @Expose
            private BranchTvUrls url;

            public String getCurrentVersion() {
                return currentVersion;
            }

            public BranchTvUrls getUrl() {
                return url;
            }

            public String getRequiredVersion() {
                return requiredVersion;
            }

            public class BranchTvUrls {

                @SerializedName("api")
                @Expose
                private String api;
                @SerializedName("websocket")
                @Expose
                private String websocket;

                public String getApi() {
                    return api;
                }

                public String getWebsocket() {
                    return websocket;
                }
            }
        }
    }

    public class SkiplinoConfig {

        @SerializedName("android")
        @Expose
        private SkiplinoVersion android;

        public class SkiplinoVersion {

            @SerializedName("latestSupportedVersion")
            @Expose
            private String latestSupportedVersion;
            @SerializedName("currentVersion")
            @Expose
            private String currentVersion;
            @SerializedName("requiredVersion")
            @Expose
            private String requiredVersion;
            @SerializedName("featureFlags")
            @Expose
            private SkiplinoFeatureFlags featureFlags;

            public class SkiplinoFeatureFlags {

                /**
                 * A primitive boolean, so it reads as false when the flag is absent from the JSON.
                 */
                @SerializedName("dateTimePickerSingleView")
                @Expose
                private boolean dateTimePickerSingleView;

            }

        }

    }

    public class BranchConfig {

        @SerializedName("android")
        @Expose
        private BranchVersion android;

        public class BranchVersion {

            @SerializedName("latestSupportedVersion")
            @Expose
            private String latestSupportedVersion;
            @SerializedName("currentVersion")
            @Expose
            private String currentVersion;
            @SerializedName("requiredVersion")
            @Expose
            private String requiredVersion;

        }
    }

}
