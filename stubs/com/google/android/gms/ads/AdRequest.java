// Stand-in for Google Mobile Ads' AdRequest and its Builder, an ad service that is not served here:
// only the members the app calls; the request carries nothing, as no ad ever loads.
package com.google.android.gms.ads;

public class AdRequest
{
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder
    {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
