package com.dranoto.smartlife.sdk.device;

/** The clock that the SDK times scans, connections, opens and access records with. */
public class LocationStatus {
    public static long currentTimeMillis() {
        // Wall-clock milliseconds since 1970; it moves when the system time is changed.
        return System.currentTimeMillis();
    }
}
