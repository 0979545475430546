/*
 * Builds an encrypted BLE command frame. generateAESKey derives a 16-byte key from the first four
 * bytes of the given array, combining each with one FIXED_KEY block through the CalculateUtils
 * and, or, xor and plus helpers. createCommand puts the content string into a single 16-byte block
 * behind a length byte, encrypts it with AES/ECB/NoPadding under the supplied key, and frames the
 * ciphertext with the header bytes 0x24 0x00 0x00 and a trailing checksum byte.
 */
package com.hikvision.zhyjsdk.ble;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DataParser {
    /** 固定一个16位的key值 */
    public static final byte[] FIXED_KEY_0_3 = new byte[]{0x00, 0x00, 0x00, 0x00};
    /**
     * The four blocks feed key bytes 0-3, 4-7, 8-11 and 12-15 in that order; each must stay at
     * most 4 bytes long because the CalculateUtils helpers return exactly 4 bytes.
     */
    public static final byte[] FIXED_KEY_4_7 = new byte[]{0x00, 0x00, 0x00, 0x00};
    public static final byte[] FIXED_KEY_8_11 = new byte[]{0x00, 0x00, 0x00, 0x00};
    public static final byte[] FIXED_KEY_12_15 = new byte[]{0x00, 0x00, 0x00, 0x00};

    /**
     * AES加密key的生成规则：
     * 1.首先生成一个16位的key（*）
     * 2.将ASCII转化为Byte(*)
     * 3.然后取第0，4，8，12 位分别开始的4个byte，每个byte对应不同的规则。
     * 4.那么每个byte的情况为4*4， 4组byte。
     *
     * @return 16位长度byte key值
     */
    public static byte[] generateAESKey(byte[] imeiAscii) {
        // imeiAscii needs at least four bytes; only indexes 0 to 3 are read, so anything after
        // them has no effect on the key.
        byte[] byte0 = CalculateUtils.and(FIXED_KEY_0_3,imeiAscii[0]);
        byte[] byte1 = CalculateUtils.or(FIXED_KEY_4_7,imeiAscii[1]);
        byte[] byte2 = CalculateUtils.xor(FIXED_KEY_8_11,imeiAscii[2]);
        byte[] byte3 = CalculateUtils.plus(FIXED_KEY_12_15,imeiAscii[3]);
        byte[] resultKey = new byte[16];
        /** 组装生成的AES密匙 */
        System.arraycopy(byte0,0,resultKey,0,4);
        System.arraycopy(byte1,0,resultKey,4,4);
        System.arraycopy(byte2,0,resultKey,8,4);
        System.arraycopy(byte3,0,resultKey,12,4);
        return resultKey;
    }

    /**
     * 1.首先使用amei的长度生成位数组。
     *
     * @param information
     * @return
     */
    private static byte[] dataContent(String information) {
        // The block is always 16 bytes, exactly one AES block, which is why NoPadding encryption
        // accepts it; the encoded text must fit in the 15 bytes after the length byte or the copy
        // below throws, and unused bytes stay 0.
        byte[] data = new byte[16];
        // The length prefix is information.length() cast to a byte, while the copied bytes come
        // from getBytes with the platform default charset.
        byte[] infoLength = new byte[]{(byte) information.length()};
        byte[] infoAscii = information.getBytes();
        System.arraycopy(infoLength, 0, data, 0, 1);
        System.arraycopy(infoAscii, 0, data, 1, infoAscii.length);
        return data;
    }


    /**
     * AES/ECB/NoPadding模式加密
     * @param dataContent
     * @param aesKey
     * @return
     */
    private static byte[] AES_ECB_Encrypt(byte[] dataContent, byte[] aesKey) {
        try {
            // On any of the caught exceptions the stack trace is printed and the method returns
            // null instead of throwing.
            final Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            SecretKey key_spec = new SecretKeySpec(aesKey,"AES");
            cipher.init(Cipher.ENCRYPT_MODE,key_spec);
            return cipher.doFinal(dataContent);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static byte[] createCommand(String content, byte[] aesKey) {
        byte[] dataContent = dataContent(content);
        byte[] encryption = AES_ECB_Encrypt(dataContent, aesKey);
        // The frame is 4 bytes longer than the ciphertext: three header bytes in front and one
        // checksum byte at the end, so a 16-byte ciphertext gives a 20-byte frame.
        byte[] contentWithAssist = new byte[4 + encryption.length];
        //数据开始为0x24
        contentWithAssist[0] = 0x24;
        //第二位：固定值00
        contentWithAssist[1] = 0x00;
        //第三位：固定值00
        contentWithAssist[2] = 0x00;
        System.arraycopy(encryption, 0, contentWithAssist, 3, encryption.length);
        //累加高低位字节 作为校验位
        int countAll = 0;
        int length = contentWithAssist.length;
        // Sums every frame byte as an unsigned value 0..255; the last slot is still 0 at this
        // point, so it adds nothing to its own checksum.
        for (byte b : contentWithAssist) {
            if (b < 0) {
                countAll += (256 + b);
            } else {
                countAll += b;
            }
        }
        int checkByte = countAll % 256;//得到int类型值 大于256 则需要进行取余操作实现进位
        // Example: header 0x24 (36) plus ciphertext bytes summing to 500 gives 536 % 256 = 24,
        // which becomes the last byte.
        contentWithAssist[length - 1] = (byte) checkByte;
        return contentWithAssist;
    }
}
