// Stand-in for the Google banner ads' AdRequest (stubs/, see README): a request for an ad, with the devices that
// must get test ads.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    private final Set<String> testDevices = new HashSet<>();

    public void addTestDevice(String device) {
        testDevices.add(device);
    }
}
