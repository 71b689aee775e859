// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad request that is
// never sent anywhere, so its test devices are not kept.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
