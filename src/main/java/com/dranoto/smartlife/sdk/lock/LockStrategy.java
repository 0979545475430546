package com.dranoto.smartlife.sdk.lock;

/** How the SDK talks to locks: scanning, the link, and the lock's commands. */
public interface LockStrategy {
    /** False when the device has no Bluetooth. */
    boolean init(LockConfig config);

    void prepare();

    void startScan();

    void stopScan();

    void prepareConnect();

    /**
     * LockStrategyImpl does not use fwVersion.
     */
    void connect(String mac, int fwVersion);

    void open(String password);

    void disconnect();

    void release();

    void handleRemoteDisconnect();

    /**
     * Sent as whole seconds.
     */
    void syncTime(long timeMillis);

    void clearBlackTags();

    void addBlackTags(int[] tagIds);
}
