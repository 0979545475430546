/*
 * Callbacks from the lock SDK to the app, set with LopeAPI.setListener before LopeAPI.init. init
 * calls onInitFail or onInitSuccess without a null check, on the caller's thread. The remaining
 * callbacks report scans, the link, opens, lock settings and access records.
 */
package com.dranoto.smartlife.sdk;

import com.dranoto.smartlife.frame.model.Access;
import com.dranoto.smartlife.frame.model.Lock;

import java.util.List;

/** What the lock SDK reports to the app. */
public interface ILopeStateListener {
    void onInitSuccess();

    void onInitFail();

    void onScanning();

    void onScanFail(int errorCode);

    void onScanDetectedImmediately(Lock lock);

    void onScanDetectedTogether(List<Lock> locks);

    void onConnected();

    void onDisconnected();

    void onOpenSuccess();

    void onOpenFailed(int errorCode);

    void onSetLockSetSuccess();

    void onSetLockSetFail();

    void onTagAccessNotify(List<Access> records);
}
