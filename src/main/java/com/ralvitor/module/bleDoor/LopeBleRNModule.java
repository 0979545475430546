/*
 * Wraps a singleton lock SDK for React Native. InitDoor, ScanOpenDoor and OpenDoor each store a
 * one-shot callback and start an SDK call; the listener set in the constructor answers them
 * through invokeResult with codes 0 for init, 1 for scan and 2 for open. Scan results replace
 * mDevList, which OpenDoor searches by MAC to choose mCurLock before opening, and the listener
 * adds that lock's MAC to the open result. So OpenDoor can only find a lock after a scan has
 * reported it.
 */
package com.ralvitor.module.bleDoor;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.dranoto.smartlife.frame.model.Access;
import com.dranoto.smartlife.frame.model.Lock;
import com.dranoto.smartlife.sdk.ILopeStateListener;
import com.dranoto.smartlife.sdk.LopeAPI;

import java.util.ArrayList;
import java.util.List;

public class LopeBleRNModule extends ReactContextBaseJavaModule {
    private static final String TAG = "DEBUG";
    /**
     * Passed to startScan as the scan duration.
     */
    private int mScanDuration = 1000;
    /**
     * Locks from the latest batch scan result; emptied when a scan fails.
     */
    private List<Lock> mDevList = new ArrayList<>();
    /**
     * Lock chosen by the latest OpenDoor; reset when a scan begins, so open results arriving
     * during a new scan carry no MAC.
     */
    private Lock mCurLock;
    private Callback mInitCallback;
    private Callback mOpenCallback;
    private Callback mScanCallback;

    public LopeBleRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Every SDK result reaches JavaScript only through invokeResult, which does nothing if no
        // matching callback is waiting.
        LopeAPI.get().setListener(new ILopeStateListener() {
            @Override
            public void onScanning() {
                mCurLock = null;
                Log.i(TAG, "onScanning. ");
            }

            @Override
            public void onScanFail(int errorCode) {
                Log.i(TAG, "lock scan failed. " + errorCode);
                // As in the door module, the result is dropped if no activity is attached.
                Activity currentActivity = getCurrentActivity();
                if (null == currentActivity) {
                    return;
                }
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed scan still answers the scan callback, with an empty "mac"
                        // array, so JavaScript can tell that no locks were found.
                        mDevList.clear();
                        WritableMap resultMap = new WritableNativeMap();
                        WritableArray array = new WritableNativeArray();
                        resultMap.putArray("mac", array);
                        invokeResult(1, resultMap);
                    }
                });
            }

            @Override
            public void onScanDetectedImmediately(Lock lock) {
                Log.i(TAG, "onScanDetectedImmediately");
            }

            @Override
            public void onScanDetectedTogether(final List<Lock> locks) {
                Log.i(TAG, "onScanDetectedTogether");
                Activity currentActivity = getCurrentActivity();
                if (null == currentActivity) {
                    return;
                }
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty batch leaves both the previous list and the waiting scan
                        // callback untouched.
                        if (locks.isEmpty()) {
                            return;
                        }
                        mDevList = locks;

                        WritableMap resultMap = new WritableNativeMap();
                        WritableArray array = new WritableNativeArray();
                        for (int i = 0; i < mDevList.size(); ++i) {
                            // Two locks give {"mac": [mac1, mac2]} in the order the SDK listed
                            // them.
                            array.pushString(mDevList.get(i).getMac());
                        }
                        resultMap.putArray("mac", array);
                        invokeResult(1, resultMap);
                    }
                });
            }

            @Override
            public void onConnected() {
                Log.i(TAG, "lock connected");
            }

            @Override
            public void onDisconnected() {
                Log.i(TAG, "lock disconnected");
            }

            @Override
            public void onSetLockSetSuccess() {

            }

            @Override
            public void onSetLockSetFail() {

            }

            @Override
            public void onTagAccessNotify(List<Access> records) {
                Log.i(TAG, "onTagAccessNotify");
            }

            @Override
            public void onOpenSuccess() {
                Log.i(TAG, "lock open success");
                // Unlike the scan handlers, open and init results are not posted to the UI thread;
                // the callback runs on the thread the SDK calls from.
                WritableMap resultMap = new WritableNativeMap();
                resultMap.putInt("code", 0);
                // The MAC is added only while OpenDoor's chosen lock is still set.
                if (null != mCurLock) {
                    resultMap.putString("mac", mCurLock.getMac());
                }
                invokeResult(2, resultMap);
            }

            @Override
            public void onOpenFailed(int errorCode) {
                Log.i(TAG, "lock open fail. " + errorCode);
                WritableMap resultMap = new WritableNativeMap();
                // Failure is reported as code 1; the SDK error code is only logged.
                resultMap.putInt("code", 1);
                if (null != mCurLock) {
                    resultMap.putString("mac", mCurLock.getMac());
                }
                invokeResult(2, resultMap);
            }

            @Override
            public void onInitSuccess() {
                Log.i(TAG, "init success. ");
                WritableMap resultMap = new WritableNativeMap();
                resultMap.putInt("code", 0);
                invokeResult(0, resultMap);
            }

            @Override
            public void onInitFail() {
                Log.i(TAG, "init fail. ");
                WritableMap resultMap = new WritableNativeMap();
                resultMap.putInt("code", 1);
                invokeResult(0, resultMap);
            }
        });
    }

    @ReactMethod
    public void InitDoor(Callback callback) {
        this.mInitCallback = callback;
        // The answer arrives in onInitSuccess or onInitFail as code 0 or 1 on slot 0.
        LopeAPI.get().init("YOUR_LOPE_APP_KEY");
    }

    @ReactMethod
    public void OpenDoor(String mac, final String key, final Callback callback) {
        this.mOpenCallback = callback;
        // If no scan has found devices, or the MAC is not in the last scan, the open fails at once
        // with code 1.
        if (mDevList.isEmpty()) {
            invokeOpenNotFound();
            return;
        }
        mCurLock = null;
        // The loop does not stop at a match, so with repeated MACs the last one wins; equals makes
        // the match exact and case-sensitive.
        for (int i = 0; i < mDevList.size(); ++i) {
            if (mDevList.get(i).getMac().equals(mac)) {
                mCurLock = mDevList.get(i);
            }
        }

        if (null == mCurLock) {
            invokeOpenNotFound();
            return;
        }
        // The lock's firmware version is passed along with the key; the outcome comes back through
        // onOpenSuccess or onOpenFailed.
        LopeAPI.get().openLock(mCurLock.getMac(), key, mCurLock.getFwVersion());
    }

    @ReactMethod
    public void ScanOpenDoor(final Callback callback) {
        this.mScanCallback = callback;
        // Results arrive in onScanDetectedTogether or onScanFail; an empty batch leaves this
        // callback waiting.
        LopeAPI.get().startScan(mScanDuration, false);
    }

    /**
     * Answers the open callback with failure code 1 and no MAC.
     */
    private void invokeOpenNotFound() {
        WritableMap resultMap = new WritableNativeMap();
        resultMap.putInt("code", 1);
        invokeResult(2, resultMap);
    }

    /**
     * Each slot is cleared after use because a React Native callback may be invoked only once; a
     * code with no waiting callback is ignored.
     */
    private void invokeResult(int nRetCode, WritableMap map) {
        switch (nRetCode) {
            case 0:
                if (null != mInitCallback) {
                    mInitCallback.invoke(nRetCode, map);
                    mInitCallback = null;
                }
                break;
            case 1:
                if (null != mScanCallback) {
                    mScanCallback.invoke(nRetCode, map);
                    mScanCallback = null;
                }
                break;
            case 2:
                if (null != mOpenCallback) {
                    mOpenCallback.invoke(nRetCode, map);
                    mOpenCallback = null;
                }
                break;
            default:
                break;
        }
    }


    @Override
    public String getName() {
        return "LopeBleRNModule";
    }
}
