package com.intelligoo.sdk;

import java.util.ArrayList;

/** Stand-in for the door-lock BLE library's scan callback (the library is not to be had). */
public interface ScanCallback {
    /** Every door found during the scan: its serial (advertised name) and its RSSI. */
    void onScanResult(ArrayList<String> deviceList, ArrayList<Integer> rssiList);

    /** Each door as soon as it is found. */
    void onScanResultAtOnce(String deviceSerial, int rssi);
}
