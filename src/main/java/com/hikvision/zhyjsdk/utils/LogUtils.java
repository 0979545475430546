/*
 * Writes info-level messages under a fixed tag only while ZHYJSDK.debugLogEnable is true.
 */
package com.hikvision.zhyjsdk.utils;

import android.util.Log;

import com.hikvision.zhyjsdk.ZHYJSDK;

public class LogUtils {
    private static String TAG = "8710";

    public static void deBug(String msg) {
        if (ZHYJSDK.debugLogEnable) {
            Log.i(TAG, msg);
        }
    }
}
