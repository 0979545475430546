package com.dranoto.smartlife.sdk.lock;

import com.dranoto.smartlife.frame.model.Access;

import java.util.List;

/** What a lock strategy reports: scan results, the link, and what the lock answers. */
public interface LockConfig {
    /**
     * errCode is the platform's scan error, or 2 when the adapter has no LE scanner.
     */
    void onScanFailed(int errCode);

    /**
     * id is the advertised device id, fw the firmware byte, and ssid the advertised name or empty.
     */
    void onDeviceDetected(int devType, int id, int fw, String ssid, String mac, int rssi);

    void onConnected();

    void onDisconnected();

    void onOpened();

    void onOpenError();

    void onLockSetRequest();

    void onAccessRecords(List<Access> records);

    void onTagsAdded();

    void onTagsClearFinish();

    void onRetryOpen();

    void onRetryConnect();

    void onRetryLater();

    void onStandby();
}
