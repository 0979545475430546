/*
 * Turns byte arrays into uppercase hex text, two digits per byte.
 */
package com.hikvision.zhyjsdk.ble;

public class ByteUtil {

    /**
     * 字节数组转十六进制字符串（大写，无分隔），如 {0x0A, (byte) 0xFF} 得 "0AFF"
     */
    public static String bytes2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF keeps negative bytes from printing sign-extended.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
