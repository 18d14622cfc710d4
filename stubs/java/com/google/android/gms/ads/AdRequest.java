// Stand-in for Google Mobile Ads' AdRequest (not served): an ad request; test device ids need no handling here.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * Ignores the id; the real builder records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
