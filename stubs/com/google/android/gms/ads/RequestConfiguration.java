// Stand-in for the ad SDK, not the real SDK.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    /**
     * Public field here; the real SDK offers getTestDeviceIds() instead.
     */
    public List<String> testDeviceIds;

    public static class Builder {
        private List<String> testDeviceIds;

        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds = ids;
            return this;
        }

        public RequestConfiguration build() {
            RequestConfiguration configuration = new RequestConfiguration();
            configuration.testDeviceIds = testDeviceIds;
            return configuration;
        }
    }
}
