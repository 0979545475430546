package com.hikvision.zhyjsdk.utils;

/**
 * 功能描述：时间处理工具类
 **/

public class TimeUtils {

    /**
     * 功能描述：获得两个时间点之间的秒数
     * @param timeStamp1 时间点1
     * @param timeStamp2 时间点2
     * @return 返回两个时间点中间的秒数
     */
    public static int getTimePeriodSecond(long timeStamp1, long timeStamp2){
        // Positive only when timeStamp2 is later; the remainder is truncated, e.g. 1999 ms gives
        // 1.
        long time = timeStamp2 - timeStamp1;
        return (int)(time / 1000);
    }

    /**
     * 功能描述：根据秒数返回时间
     * @param second 秒数
     * @return 返回时间
     */
    public static String formatCallTime(int second){
        // A minute count of 100 or more prints three digits, e.g. 6000 s gives "100:00". Negative
        // input gives negative fields.
        int min = second / 60;
        int sec = second % 60;
        return String.format("%02d:%02d",min,sec);
    }
}
