/*
 * Persists SDK settings as strings in one private SharedPreferences file: a session id, a
 * username, two access tokens, an app key, a sub-account id, a device token, and the server
 * address and port. Every accessor gets its context from the ZHYJSDK singleton and derives the
 * file name from the package name, so the singleton must hold a context before any call. Setters
 * write one key each and commit synchronously. Getters read one key and fall back to an empty
 * string. All accessors share the same file, so only the key constants keep the values apart.
 */
package com.hikvision.zhyjsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.hikvision.zhyjsdk.ZHYJSDK;

/**
 * 功能描述：SharePrefs 工具类
 **/
public class SharePrefsUtils {

    // SharedPreferences的存储名
    private static final String PREFERENCES_NAME = "sharedPreferences";
    // 存储Ezviz的AccessToken的key值
    private static final String EZ_ACCESS_TOKEN = "EZ_ACCESS_TOKEN";
    // 存储Ezviz的appKey的key值
    private static final String EZ_APP_KEY = "EZ_APP_KEY";
    // 存储Ezviz的子账号的accessToken的key值
    private static final String SUB_EZ_ACCESSTOKEN = "SUB_EZ_ACCESSTOKEN";
    // 存储Ezviz的子账号id的key值
    private static final String SUB_EZ_ACCOUNTID = "SUB_EZ_ACCOUNTID";
    // 存储deviceToken的key值
    private static final String DEVICE_TOKEN = "DEVICE_TOKEN";
    // 存储serverIp的key值
    private static final String SERVER_IP = "SERVER_IP";
    // 存储serverPort的key值
    private static final String SERVER_PORT = "SERVER_PORT";
    // 存储SessionID的key值
    private static final String SESSION_ID = "SESSION_ID";
    // 存储用户名的key值
    private static final String USERNAME = "USERNAME";

    /**
     * 功能描述：存储SessionID信息
     *
     * @param value SessionID信息
     */
    public static void setSessionID(String value) {
        // Uses the context exactly as the SDK holds it, without switching to the application
        // context.
        Context context = ZHYJSDK.getInstance().getMyContext();
        // The name is the package name with "sharedPreferences" appended directly, e.g.
        // "com.example.app" gives "com.example.appsharedPreferences". Every method here rebuilds
        // the same name, so changing it in one place alone would split the data across two files.
        SharedPreferences sp = context
                .getSharedPreferences(PhoneUtils.getPackageName() +
                        PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        // commit writes to disk before returning, and its boolean result is ignored. Passing null
        // removes the key instead of storing it.
        sp.edit().putString(SESSION_ID, value).commit();
    }

    /**
     * 功能描述：获取SessionID信息
     */
    public static String getSessionID() {
        // Must resolve the same file as setSessionID, so the name expression has to stay
        // identical.
        Context context = ZHYJSDK.getInstance().getMyContext();
        SharedPreferences sp = context
                .getSharedPreferences(PhoneUtils.getPackageName() +
                        PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        // Returns "" both when no id was stored and when an empty one was, so callers cannot tell
        // the two apart.
        return sp.getString(SESSION_ID, "");
    }


    /**
     * 功能描述：存储Username信息
     *
     * @param value Username信息
     */
    public static void setUsername(String value) {
        // Like every setter here, this blocks the calling thread for the disk write done by
        // commit.
        Context context = ZHYJSDK.getInstance().getMyContext();
        SharedPreferences sp = context
                .getSharedPreferences(PhoneUtils.getPackageName() +
                        PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        // Writing the same key again replaces the earlier username.
        sp.edit().putString(USERNAME, value).commit();
    }

    /**
     * 功能描述：获取Username信息
     */
    public static String getUsername() {
        Context context = ZHYJSDK.getInstance().getMyContext();
        SharedPreferences sp = context
                .getSharedPreferences(PhoneUtils.getPackageName() +
                        PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        // Empty string until setUsername has committed a value, or after it was given null.
        return sp.getString(USERNAME, "");
    }

    /**
     * 功能描述：存储Ezviz的accessToken信息
     *
     * @param value accessToken信息
     */
    public static void setEZAccessToken(String value) {
        // Stores the main account token under EZ_ACCESS_TOKEN, separate from the sub-account token
        // key.
        Context context = ZHYJSDK.getInstance().getMyContext();
        SharedPreferences sp = context
                .getSharedPreferences(PhoneUtils.getPackageName() +
                        PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        // Replaces any earlier token stored under this key.
        sp.edit().putString(EZ_ACCESS_TOKEN, value).commit();
    }

    /**
     * 功能描述：获取Ezviz的accessToken信息
     */
    public static String getEZAccessToken() {
        Context context = ZHYJSDK.getInstance().getMyContext();
        SharedPreferences sp = context
                .getSharedPreferences(PhoneUtils.getPackageName() +
                        PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        // An empty string means no token has been committed yet.
        return sp.getString(EZ_ACCESS_TOKEN, "");
    }

    /**
     * 功能描述：存储Ezviz的appKey信息
     *
     * @param value appKey信息
     */
    public static void setEZAppKey(String value) {
        Context context = ZHYJSDK.getInstance().getMyContext();
        SharedPreferences sp = context
                .getSharedPreferences(PhoneUtils.getPackageName() +
                        PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        // Stored under EZ_APP_KEY; the value stays until it is overwritten or removed.
        sp.edit().putString(EZ_APP_KEY, value).commit();
    }

    /**
     * 功能描述：获取Ezviz的appKey信息
     */
    public static String getEZAppKey() {
        Context context = ZHYJSDK.getInstance().getMyContext();
        SharedPreferences sp = context
                .getSharedPreferences(PhoneUtils.getPackageName() +
                        PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        // Read back with an empty-string default, like every getter in this class.
        return sp.getString(EZ_APP_KEY, "");
    }

    /**
     * 功能描述：存储deviceToken信息
     *
     * @param value deviceToken信息
     */
    public static void setDeviceToken(String value) {
        Context context = ZHYJSDK.getInstance().getMyContext();
        SharedPreferences sp = context
                .getSharedPreferences(PhoneUtils.getPackageName() +
                        PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        // Stores the device token under DEVICE_TOKEN in the shared settings file.
        sp.edit().putString(DEVICE_TOKEN, value).commit();
    }

    /**
     * 功能描述：获取deviceToken信息
     */
    public static String getDeviceToken() {
        Context context = ZHYJSDK.getInstance().getMyContext();
        SharedPreferences sp = context
                .getSharedPreferences(PhoneUtils.getPackageName() +
                        PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        // Returns "" when nothing is stored.
        return sp.getString(DEVICE_TOKEN, "");
    }

    /**
     * 功能描述：存储serverIp信息
     *
     * @param value serverIp信息
     */
    public static void setServerIp(String value) {
        Context context = ZHYJSDK.getInstance().getMyContext();
        SharedPreferences sp = context
                .getSharedPreferences(PhoneUtils.getPackageName() +
                        PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        // The address is kept as free text; no format check is made before storing it.
        sp.edit().putString(SERVER_IP, value).commit();
    }

    /**
     * 功能描述：获取serverIp信息
     */
    public static String getServerIp() {
        Context context = ZHYJSDK.getInstance().getMyContext();
        SharedPreferences sp = context
                .getSharedPreferences(PhoneUtils.getPackageName() +
                        PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        // Empty string when no address was saved.
        return sp.getString(SERVER_IP, "");
    }

    /**
     * 功能描述：存储serverPort信息
     *
     * @param value serverPort信息
     */
    public static void setServerPort(String value) {
        Context context = ZHYJSDK.getInstance().getMyContext();
        SharedPreferences sp = context
                .getSharedPreferences(PhoneUtils.getPackageName() +
                        PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        // The port is stored as a String, not an int, so callers that need a number must parse it
        // and handle "" for an unset value.
        sp.edit().putString(SERVER_PORT, value).commit();
    }

    /**
     * 功能描述：获取serverPort信息
     */
    public static String getServerPort() {
        Context context = ZHYJSDK.getInstance().getMyContext();
        SharedPreferences sp = context
                .getSharedPreferences(PhoneUtils.getPackageName() +
                        PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        // Empty string when unset, which Integer.parseInt would reject with NumberFormatException.
        return sp.getString(SERVER_PORT, "");
    }

    /**
     * 功能描述：存储Ezviz子账号accessToken信息
     *
     * @param value accessToken信息
     */
    public static void setEZSubAccessToken(String value) {
        Context context = ZHYJSDK.getInstance().getMyContext();
        SharedPreferences sp = context
                .getSharedPreferences(PhoneUtils.getPackageName() +
                        PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        // Kept under SUB_EZ_ACCESSTOKEN, apart from the main account token, so setting one leaves
        // the other unchanged.
        sp.edit().putString(SUB_EZ_ACCESSTOKEN, value).commit();
    }

    /**
     * 功能描述：获取Ezviz子账号accessToken信息
     */
    public static String getEZSubAccessToken() {
        Context context = ZHYJSDK.getInstance().getMyContext();
        SharedPreferences sp = context
                .getSharedPreferences(PhoneUtils.getPackageName() +
                        PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        // Empty string until a sub-account token is committed.
        return sp.getString(SUB_EZ_ACCESSTOKEN, "");
    }

    /**
     * 功能描述：存储Ezviz子账号id信息
     *
     * @param value accountId信息
     */
    public static void setEZSubAccountId(String value) {
        Context context = ZHYJSDK.getInstance().getMyContext();
        SharedPreferences sp = context
                .getSharedPreferences(PhoneUtils.getPackageName() +
                        PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        // The account id is stored as text under SUB_EZ_ACCOUNTID.
        sp.edit().putString(SUB_EZ_ACCOUNTID, value).commit();
    }

    /**
     * 功能描述：获取Ezviz子账号id信息
     */
    public static String getEZSubAccountId() {
        Context context = ZHYJSDK.getInstance().getMyContext();
        SharedPreferences sp = context
                .getSharedPreferences(PhoneUtils.getPackageName() +
                        PREFERENCES_NAME,
                        Context.MODE_PRIVATE);
        // Empty string when no sub-account id has been saved.
        return sp.getString(SUB_EZ_ACCOUNTID, "");
    }
}
