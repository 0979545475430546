/*
 * Holds one static Dialog field shared across the whole process.
 */
package com.hikvision.zhyjsdk.utils;

import android.app.Dialog;

/**
 * 功能描述：UI处理工具类
 **/
public class UIUtils {

    private static Dialog dialog;
}
