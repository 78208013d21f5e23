// Stand-in for the AdMob SDK's AdRequest: an ad service is not rebuilt here, so the request carries nothing.
package com.google.ads;

public class AdRequest {
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    public AdRequest addTestDevice(String device) {
        return this;
    }
}
