/*
 * Bridges a Bluetooth door-lock SDK to React Native. JavaScript registers devices, checks the
 * adapter state, scans and opens doors, and each request stores its callback in its own one-shot
 * slot. initDoor fills the static mDevDict keyed by serial number; openDoor looks up that entry,
 * converts it to the SDK model and starts the open, and asynchronous failures of the open arrive
 * on callback and are emitted as "OnErrOpenResult" events. invokeResult routes codes 0 to 3 to the
 * matching stored callback and clears it, so each callback fires at most once. A SoundPool created
 * in the constructor and released on destroy backs playSound.
 */
package com.ralvitor.module.bleDoor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ralvitor.R;
import com.intelligoo.sdk.LibDevModel;
import com.intelligoo.sdk.LibInterface;
import com.intelligoo.sdk.ScanCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BleDoorRNModule extends ReactContextBaseJavaModule {
    /**
     * Static, so the registered devices are shared by every instance of the module; initDoor and
     * clearDoor empty it.
     */
    private static Map<String, DeviceBean> mDevDict = new HashMap<>();
    private ReactApplicationContext mReactContext;
    private Callback mDevInitCallback;
    private Callback mDevOpenCallback;
    private Callback mDevSearchCallback;
    private Callback mDevCheckBleCallback;
    /**
     * Serial of the last door passed to openDoor. Failure events report this value, so a second
     * open made before the first result arrives changes the serial carried by the earlier event.
     */
    private String mDevSn;
    private SoundPool mSoundPool;
    /**
     * SDK result listener for openDoor. Its work is posted to the UI thread, and only nonzero
     * results go to JavaScript, as an event rather than through the open callback. When no
     * activity is attached the result is dropped.
     */
    final LibInterface.ManagerCallback callback = new LibInterface.ManagerCallback() {
        @Override
        public void setResult(int result, Bundle bundle) {
            Activity currentActivity = getCurrentActivity();
            if (null == currentActivity) {
                return;
            }
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("ScanCallback", "run" + result);
                    WritableMap resultMap = new WritableNativeMap();
                    resultMap.putInt("code", result);
                    resultMap.putString("sn", mDevSn);
                    if (result != 0) {
                        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("OnErrOpenResult", resultMap);
                    }
                }
            });
        }
    };

    public void InitVoice() {
        // The null check makes repeated calls do nothing until onCatalystInstanceDestroy releases
        // and clears the pool.
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 10);//创建soundPool第一个参数为，支持最大流数，第二个参数 音频类型，第三个参数是质量 第三个参数Android API文档说暂时无效
            mSoundPool.load(mReactContext, R.raw.northstar, 1);//第三个参数为优先级，暂时无效。此方法异步加载音频
        }

    }

    public BleDoorRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        InitVoice();
    }

    @Override
    public void onCatalystInstanceDestroy() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    @ReactMethod
    public void playSound() {
        if (mSoundPool != null) {
            // Plays sample ID 1 at full volume on both channels, priority 1, no loop, normal rate;
            // does nothing after the pool has been released.
            mSoundPool.play(1, 1f, 1f, 1, 0, 1.0f);
        }

    }

    @ReactMethod
    public void checkOpenBle(final Callback callback) {
        this.mDevCheckBleCallback = callback;
        // getDefaultAdapter returns null on devices without Bluetooth.
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        // State reported to JavaScript: 0 for no adapter, 1 for enabled, 2 for present but
        // switched off. The answer is delivered at once through invokeResult code 3.
        int code = 0;
        if (null == ba) {
            code = 0;
        } else if (ba.isEnabled()) {
            code = 1;
        } else {
            code = 2;
        }
        WritableMap resultMap = new WritableNativeMap();
        resultMap.putInt("state", code);
        invokeResult(3, resultMap);
    }

    @ReactMethod
    public void initDoor(final ReadableArray array, Callback callback) {
        this.mDevInitCallback = callback;
        // Clearing before the fill leaves the dictionary holding only the devices in this array.
        mDevDict.clear();
        // 重新初始化设备列表
        initBleDoor(array);
    }

    @ReactMethod
    public void clearDoor() {
        mDevDict.clear();
    }

    @ReactMethod
    public void openDoor(String devSn, Callback callback) {
        this.mDevSn = devSn;
        this.mDevOpenCallback = callback;
        // The callback fires only when the SDK accepts the request; an empty dictionary, an
        // unknown serial or a nonzero SDK return leaves it stored without being invoked.
        openBleDoor(devSn);
    }

    @ReactMethod
    public void searchBleDev(final Callback callback) {
        this.mDevSearchCallback = callback;
        ScanCallback cb = new ScanCallback() {
            @Override
            public void onScanResult(final ArrayList<String> deviceList, ArrayList<Integer> rssiList) {
                Log.e("ScanCallback", "size=" + deviceList.size() + "," + deviceList.toString() + "," + rssiList.toString());
                Activity currentActivity = getCurrentActivity();
                if (null == currentActivity) {
                    return;
                }
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WritableMap resultMap = new WritableNativeMap();
                        WritableArray array = new WritableNativeArray();
                        // Copies the serial strings into a bridge array, and "size" mirrors the
                        // list length, so two found devices give size 2.
                        for (int i = 0; i < deviceList.size(); ++i) {
                            array.pushString(deviceList.get(i));
                        }
                        resultMap.putInt("size", deviceList.size());
                        resultMap.putArray("device", array);
                        invokeResult(2, resultMap);
                    }
                });
            }

            @Override
            public void onScanResultAtOnce(String devSn, int rssi) {
                Log.e("onScanResultAtOnce", "devSn=" + devSn);
            }
        };
        // Results arrive in onScanResult, which answers the search callback; onScanResultAtOnce
        // only logs.
        LibDevModel.scanDevice(this.getCurrentActivity(), true, 1000, cb);

    }

    private void initBleDoor(ReadableArray array) {
        for (int i = 0; i < array.size(); ++i) {
            ReadableMap map = array.getMap(i);
            String devSn = map.getString("devSn");
            String devMac = map.getString("devMac");
            int devType = map.getInt("devType");
            String eKey = map.getString("ekey");
            DeviceBean bean = new DeviceBean();
            bean.setDevSn(devSn);
            // The MAC is stored upper-cased, so "aa:bb" becomes "AA:BB".
            bean.setDevMac(devMac.toUpperCase());
            bean.setDevType(devType);
            bean.seteKey(eKey);
            // A repeated devSn overwrites the earlier entry, so the reported size counts distinct
            // serials: three entries with two equal serials report size 2.
            mDevDict.put(devSn, bean);
        }

        WritableMap resultMap = new WritableNativeMap();
        resultMap.putInt("size", mDevDict.size());
        invokeResult(0, resultMap);
    }

    private void openBleDoor(String devSn) {
        // Returns without any callback when nothing is registered or the serial is unknown.
        if (mDevDict.size() == 0) {
            return;
        }
        DeviceBean bean = mDevDict.get(devSn);
        if (null == bean) {
            Log.e("ScanCallback", "dev=" + devSn);
            return;
        }

        LibDevModel model = getLibDev(bean);
        int r = LibDevModel.openDoor(getCurrentActivity(), model, callback);

        WritableMap resultMap = new WritableNativeMap();
        // 0 正常，其他为开门失败
        if (r == 0) {
            resultMap.putInt("result", 0);
        } else {
            resultMap.putInt("result", 2);
        }

        // Only when openDoor returns 0 is the open callback invoked, with result 0; the outcome of
        // the open itself comes later through callback.
        if (r != 0) {

            return;
        }

        invokeResult(1, resultMap);
    }

    /**
     * Copies every bean field into a new SDK model; the card number is set to a fixed value rather
     * than taken from the bean.
     */
    public static LibDevModel getLibDev(DeviceBean bean) {
        LibDevModel model = new LibDevModel();
        model.devSn = bean.getDevSn();
        model.devMac = bean.getDevMac();
        model.devType = bean.getDevType();
        model.eKey = bean.geteKey();
        model.endDate = bean.getEndDate();
        model.openType = bean.getOpenType();
        model.privilege = bean.getPrivilege();
        model.startDate = bean.getStartDate();
        model.useCount = bean.getUseCount();
        model.verified = bean.getVerified();
        model.cardno = "123";
        return model;
    }

    /**
     * Codes map to slots: 0 init, 1 open, 2 search, 3 Bluetooth check. Each slot is cleared after
     * use because a React Native callback may be invoked only once, and a code with no waiting
     * callback is ignored.
     */
    private void invokeResult(int nRetCode, WritableMap map) {
        switch (nRetCode) {
            case 0:
                if (null != mDevInitCallback) {
                    mDevInitCallback.invoke(nRetCode, map);
                    mDevInitCallback = null;
                }
                break;
            case 1:
                if (null != mDevOpenCallback) {
                    mDevOpenCallback.invoke(nRetCode, map);
                    mDevOpenCallback = null;
                }
                break;
            case 2:
                if (null != mDevSearchCallback) {
                    mDevSearchCallback.invoke(nRetCode, map);
                    mDevSearchCallback = null;
                }
                break;
            case 3:
                if (null != mDevCheckBleCallback) {
                    mDevCheckBleCallback.invoke(nRetCode, map);
                    mDevCheckBleCallback = null;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getName() {
        // JavaScript name, which differs in letter case from the class name.
        return "BleDoorRnModule";
    }
}
