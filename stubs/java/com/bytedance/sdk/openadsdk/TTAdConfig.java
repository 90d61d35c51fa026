// Stand-in for the Pangle (bytedance) ad SDK: ad services are not rebuilt, so this SDK
// initialises and answers every ad load with its no-fill error.
package com.bytedance.sdk.openadsdk;

/**
 * The app's SDK settings.
 */
public final class TTAdConfig {
    final String appId;
    final String appName;

    private TTAdConfig(Builder builder) {
        this.appId = builder.appId;
        this.appName = builder.appName;
    }

    /** Builds a {@link TTAdConfig}. */
    public static final class Builder {
        private String appId;
        private String appName;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
