package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdRequest (the real SDK is an ad service and is not served here).
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
