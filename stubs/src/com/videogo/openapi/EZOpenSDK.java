package com.videogo.openapi;

import android.app.Application;
import android.text.TextUtils;

/**
 * Stand-in for the video SDK's entry point (a renderer and a device link, not rebuilt here): it
 * keeps the app key and access token and makes plain players that report to their handler.
 */
public class EZOpenSDK {
    private static EZOpenSDK instance;
    private String appKey;
    private String accessToken;

    public static String getVersion() {
        // This is fixed text; the video SDK returns its version.
        return "stand-in";
    }

    /** Succeeds for any non-empty app key. */
    public static boolean initLib(Application application, String appKey) {
        instance = new EZOpenSDK();
        instance.appKey = appKey;
        return !TextUtils.isEmpty(appKey);
    }

    public static void finiLib() {
        instance = null;
    }

    public static EZOpenSDK getInstance() {
        return instance;
    }

    public void clearStreamInfoCache() {
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    String getAccessToken() {
        return TextUtils.isEmpty(appKey) ? null : accessToken;
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(this, deviceSerial, cameraNo);
    }

    public void releasePlayer(EZPlayer player) {
        if (player != null) {
            player.release();
        }
    }
}
