/*
 * Reads the device's WiFi MAC address, whether a connected network exists, and the package name,
 * each through the context held by the ZHYJSDK singleton, which must return a context before any
 * call. getPackageName also supplies the prefix of the preference file name used by
 * SharePrefsUtils.
 */
package com.hikvision.zhyjsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.hikvision.zhyjsdk.ZHYJSDK;

/**
 * 手机相关的一些工具类
 **/
public final class PhoneUtils {

    /**
     * 功能描述：获取手机无线网卡的物理地址（会先打开WiFi）
     * @return 返回mac地址
     */
    public static String getMACAddress() {

        WifiManager wifi = (WifiManager) ZHYJSDK.getInstance()
                .getMyContext()
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Turns WiFi on as a side effect before reading the connection info, which needs the
        // CHANGE_WIFI_STATE permission.
        wifi.setWifiEnabled(true);
        WifiInfo info = wifi.getConnectionInfo();
        // 返回mac地址
        return info.getMacAddress();
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetWorkConnected() {
        Context context = ZHYJSDK.getInstance()
                .getMyContext().getApplicationContext();
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, hence the null check
        // below.
        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
        // A network that is still connecting reports false here.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * 获取包名
     */
    public static String getPackageName(){
        Context context = ZHYJSDK.getInstance().getMyContext();
        return context.getPackageName();
    }
}
