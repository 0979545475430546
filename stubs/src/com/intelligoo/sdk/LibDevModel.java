package com.intelligoo.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Stand-in for the door-lock BLE library (the library is not to be had): a door's model, a real
 * LE scan that reports the doors' advertised names (their serials) and RSSIs, and an open that
 * checks what it can here (Bluetooth on; serial, MAC and key given), looks for the door by its
 * MAC and reports through the manager callback. The door's own radio protocol is not played.
 */
public class LibDevModel {
    /**
     * openDoor's codes: 0 accepted (and, to the callback, the door answered), 1 Bluetooth off or
     * missing, 2 the model lacks serial, MAC or key; to the callback, 3 the door is not in range.
     */
    public static final int OK = 0;
    public static final int BLUETOOTH_OFF = 1;
    public static final int MODEL_INCOMPLETE = 2;
    public static final int DOOR_NOT_FOUND = 3;
    private static final int OPEN_SCAN_MILLIS = 1000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public String devSn;
    public String devMac;
    public int devType;
    public String eKey;
    public String endDate;
    public int openType;
    public int privilege;
    public String startDate;
    public int useCount;
    public int verified;
    public String cardno;

    /**
     * Scans for timeMillis, then reports every device found that advertises a name (a door
     * advertises its serial); isAll is not read.
     */
    public static void scanDevice(Context context, boolean isAll, int timeMillis, final ScanCallback callback) {
        final ArrayList<String> devices = new ArrayList<>();
        final ArrayList<Integer> rssis = new ArrayList<>();
        scan(timeMillis, new android.bluetooth.le.ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String name = result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName();
                if (!TextUtils.isEmpty(name) && !devices.contains(name)) {
                    devices.add(name);
                    rssis.add(result.getRssi());
                    callback.onScanResultAtOnce(name, result.getRssi());
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.onScanResult(devices, rssis);
            }
        });
    }

    /** A real LE scan for timeMillis; each result goes to leCallback, then done runs. */
    private static void scan(int timeMillis, final android.bluetooth.le.ScanCallback leCallback, final Runnable done) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(leCallback);
        }
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanner != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    scanner.stopScan(leCallback);
                }
                done.run();
            }
        }, timeMillis);
    }

    /**
     * Answers at once whether the request is taken; then looks for the door by its MAC and tells
     * the callback 0 when the door answered, DOOR_NOT_FOUND when it is not in range.
     */
    public static int openDoor(Context context, final LibDevModel model, final LibInterface.ManagerCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final int result = adapter == null || !adapter.isEnabled() ? BLUETOOTH_OFF
                : TextUtils.isEmpty(model.devSn) || TextUtils.isEmpty(model.devMac) || TextUtils.isEmpty(model.eKey)
                ? MODEL_INCOMPLETE : OK;
        final int[] answer = {result == OK ? DOOR_NOT_FOUND : result};
        Runnable report = new Runnable() {
            @Override
            public void run() {
                callback.setResult(answer[0], new Bundle());
            }
        };
        if (result != OK) {
            MAIN.post(report);
            return result;
        }
        scan(OPEN_SCAN_MILLIS, new android.bluetooth.le.ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult found) {
                if (found.getDevice().getAddress().equalsIgnoreCase(model.devMac)) {
                    answer[0] = OK;
                }
            }
        }, report);
        return result;
    }
}
