/*
 * Looks up resource ids by name at run time within the given context's own package, for string,
 * raw and color resources; getIdentifier returns 0 when no resource of that type and name exists.
 */
package com.hikvision.zhyjsdk.utils;

import android.content.Context;

/**
 * 功能描述：Resource 工具类
 **/

public class ResourceUtils {

    /**
     * 功能描述：获得String资源id
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string",
                context.getPackageName());
    }

    /**
     * 功能描述：获得raw资源id
     */
    public static int getRawId(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw",
                context.getPackageName());
    }

    /**
     * 功能描述：获得color资源id
     */
    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color",
                context.getPackageName());
    }
}
