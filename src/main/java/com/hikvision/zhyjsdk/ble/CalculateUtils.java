/*
 * Byte helpers for a BLE link: four functions combine each byte of an array with one byte using
 * AND, OR, XOR or unsigned addition, and splitPacket cuts a payload into chunks of at most
 * BLE_MAX_LENGTH bytes, returned in order in a queue.
 */
package com.hikvision.zhyjsdk.ble;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

public class CalculateUtils {

    /**
     * Chunk size in bytes used by splitPacket.
     */
    private static final int BLE_MAX_LENGTH = 20;

    /**
     * Each of the four combine functions returns a new 4-byte array, so the input must hold at
     * most 4 bytes; a shorter input leaves the remaining result bytes at 0.
     */
    public static byte[] and(byte[] fixedKey, byte topByte){
        byte[] result = new byte[4];
        for(int i = 0; i < fixedKey.length; i++){
            result[i] = (byte) (fixedKey[i] & topByte);
        }
        return result;
    }


    public static byte[] or(byte[] fixedKey, byte topByte){
        byte[] result = new byte[4];
        for (int i = 0; i < fixedKey.length; i++) {
            result[i] = (byte) (fixedKey[i] | topByte);
        }
        return result;
    }

    /**
     * XOR异或运算 如果a、b两个值不相同，则异或结果为1。如果a、b两个值相同，异或结果为0。
     * @param imei
     * @param topByte
     * @return
     */
    public static byte[] xor(byte[] imei, byte topByte){
        byte[] result = new byte[4];
        for (int i = 0; i < imei.length; i++) {
            result[i] = (byte) (imei[i] ^ topByte);
        }
        return result;
    }

    public static byte[] plus(byte[] imei, byte topByte) {
        byte[] result = new byte[4];
        for(int i=0; i < imei.length;i++){
            // Both operands are mapped to 0..255 before adding, then reduced modulo 0xFF; e.g.
            // topByte 200 and array byte 100 give 300 % 255 = 45.
            int num1 = (topByte>=0)?topByte:topByte+256;
            int num2 = (imei[i]>=0) ? imei[i] : imei[i]+256;
            result[i] = (byte) ((num1+num2)%0xFF);
        }
        return result;
    }

    public static Queue<byte[]> splitPacket(byte[] packet) {
        // An empty packet yields null rather than an empty queue, so callers must check for null.
        if (packet.length == 0) {
            return null;
        }
        // Integer ceiling of length / 20; e.g. 45 bytes gives 44 / 20 + 1 = 3 chunks of 20, 20 and
        // 5 bytes, and exactly 20 bytes gives 1 chunk.
        int epoch = (packet.length - 1) / BLE_MAX_LENGTH + 1;
        Queue<byte[]> queue = new ArrayDeque<byte[]>();
        for(int i = 0 ; i < epoch ; i++){
            // Only the last chunk runs to packet.length, so it may be shorter than 20 bytes.
            if(i != (epoch - 1)){
                queue.add(Arrays.copyOfRange(packet,i * BLE_MAX_LENGTH,(i+1)*BLE_MAX_LENGTH));
            }else{
                queue.add(Arrays.copyOfRange(packet,i * BLE_MAX_LENGTH,packet.length));
            }
        }
        return queue;
    }
}
