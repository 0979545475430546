/*
 * Collects static string helpers: restoring special characters from the codes in
 * SpecialCharacterEnum, null and blank checks, MD5 and SHA-256 digests rendered as hex, an
 * 11-digit mobile-number check, and password grading. Grading first rejects weak input, then tests
 * the candidate against two-class regular expressions, and gives the top level only to passwords
 * that none of them match. The static StringBuffer is shared by every reversal call, and one
 * SecureRandom serves all token generation. generateToken and toHex are instance methods, so
 * tokens need a StringUtils object, whose monitor the synchronized method locks.
 */
package com.hikvision.zhyjsdk.utils;

import android.text.TextUtils;

import com.hikvision.zhyjsdk.ZHYJConstants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能描述：字符串处理工具类
 **/
public class StringUtils {
    /**
     * 特殊字符及其对应的字符串
     **/
    public enum SpecialCharacterEnum {
        /** 小于号的转义字符 */
        SC_XIOYUHAO_LESS("SC_XIOYUHAO_LESS", "<"),
        /** 大于号的转义字符 */
        SC_DAYUHAO_MORE("SC_DAYUHAO_MORE", ">"),
        /** &号的转义字符 */
        SC_YUHAO_AND("SC_YUHAO_AND", "&"),
        /** 百分号的转义字符 */
        SC_BAIFENHAO_PERCENT("SC_BAIFENHAO_PERCENT", "%"),
        /** 美元符号的转义字符 */
        SC_MEIYUANFUHAO_DOLLAR("SC_MEIYUANFUHAO_DOLLAR", "$"),
        /** 脱字号的转义字符 */
        SC_MICIHAO_POWER("SC_MICIHAO_POWER", "^"),
        /** 波浪符的转义字符 */
        SC_BOLANGHAO_WAVE("SC_BOLANGHAO_WAVE", "~"),
        /** 转义符的转义字符 */
        SC_ZHUANYIFUHAO_CHANGE("SC_ZHUANYIFUHAO_CHANGE", "\\");

        /**
         * code
         */
        private String code;

        /**
         * 字符串类型
         */
        private String character;

        /**
         * 默认构造方法
         *
         * @param code
         *            code
         * @param character
         *            字符串类型
         */
        private SpecialCharacterEnum(String code, String character) {
            // Each constant pairs the code text found in encoded strings with the character it
            // stands for.
            this.code = code;
            this.character = character;
        }

        /**
         * 返回 code
         *
         * @return 返回 code
         */
        public final String getCode() {
            return code;
        }

        /**
         * 设置 code
         *
         * @param code
         *            设置 code
         */
        public final void setCode(String code) {
            // Each enum constant exists once, so a new code changes what changeStringToSC replaces
            // for every caller from then on.
            this.code = code;
        }

        /**
         * 返回 字符串类型
         *
         * @return 返回 字符串类型
         */
        public final String getCharacter() {
            return character;
        }

        /**
         * 设置 字符串类型
         *
         * @param character
         *            设置 字符串类型
         */
        public final void setCharacter(String character) {
            // Like setCode, this alters the shared constant and changes the output of every later
            // changeStringToSC call.
            this.character = character;
        }
    }

    /**
     * 大写字母加小写字母的密码匹配
     */
    private static final String REG_HIGHER_AND_LOWWER_CHAR = "^(?![A-Z]+$)(?![a-z]+$)[a-zA-Z]+$";

    /**
     * 数字加小写字母的密码匹配
     */
    private static final String REG_NUM_AND_LOWWER_CHAR = "^(?![a-z]+$)(?![0-9]+$)[0-9a-z]+$";

    /**
     * 数字加大写字母的密码匹配
     */
    private static final String REG_NUM_AND_HIGHER_CHAR = "^(?![0-9]+$)(?![A-Z]+$)[0-9A-Z]+$";

    /**
     * 数字加特殊字符的密码匹配
     */
    private static final String REG_NUM_AND_SPECIAL_CHAR = "^(?![0-9]+$)(?![~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;\u201c'\u2018<,\\.>?/\u3001]+$)[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;\u201c'\u2018<,\\.>?/\u30010-9]+$";

    /**
     * 特殊字符和大写字符组合
     */
    private static final String REG_SPECIAL_AND_HIGHER_CHAR = "^(?![A-Z]+$)(?![~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;\u201c'\u2018<,\\.>?/\u3001]+$)[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;\u201c'\u2018<,\\.>?/\u3001A-Z]+$";

    /**
     * 特殊字符和小写字符组合
     */
    private static final String REG_SPECIAL_AND_LOWWER_CHAR = "^(?![a-z]+$)(?![~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;\u201c'\u2018<,\\.>?/\u3001]+$)[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;\u201c'\u2018<,\\.>?/\u3001a-z]+$";

    /**
     * 密码等级由弱到强分别为0，1，2
     */
    private static final int PSWDLEVEL_LOW = 0;

    /**
     * 密码等级由弱到强分别为0，1，2
     */
    private static final int PSWDLEVEL_MID = 1;

    /**
     * 密码等级由弱到强分别为0，1，2
     */
    private static final int PSWDLEVEL_HGH = 2;

    /**
     * 字符串逆反时复用的缓冲区
     */
    private static StringBuffer sb = new StringBuffer();

    /**
     * 生成token时使用的随机数源
     */
    private static final SecureRandom TOKEN_RANDOM = new SecureRandom();

    /**
     * 功能描述：将字符串中特殊字符的转义码还原为对应的特殊字符
     * @param str 被解析的字符串
     * @return 返回解析后的字符串
     */
    public static String changeStringToSC(String str) {
        // Replaces codes in declaration order; the last entry's code becomes a single backslash.
        SpecialCharacterEnum[] specialCharacterEnums = SpecialCharacterEnum
                .values();// 取得枚举的特殊字符列表
        // Null and empty input skip the loop and are returned as given.
        if (str != null && !"".equals(str)) {
            for (int i = 0; i < specialCharacterEnums.length; i++) {
                // Each pass works on the output of the one before, e.g. "1SC_XIOYUHAO_LESS2"
                // becomes "1<2" on the first pass and is left alone by the rest.
                str = str.replace(specialCharacterEnums[i].getCode(),
                        specialCharacterEnums[i].getCharacter());
            }
        }
        return str;
    }

    /**
     * 功能描述：字符串非空判断
     * @param str 字符串
     * @return 返回判断信息，true or false
     */
    public static boolean isStrNotEmpty(String str) {
        // Whitespace counts as content here: "  " returns true, while isStrEmpty treats the same
        // string as empty.
        if (str != null && (str.length() > 0)) {
            return true;
        }
        return false;
    }

    /**
     * 功能描述：字符串为空判断
     * @param str 字符串
     * @return 返回判断信息
     */
    public static boolean isStrEmpty(String str) {
        // Trims before measuring, so "  " is empty; null is tested first so trim is never called
        // on it.
        if (str == null || (str.trim().length() <= 0)) {
            return true;
        }
        return false;
    }

    /**
     * 由于Object.toString()比较危险，使用调用此属性访问，若参数为null、空白字符串、则返回defaultValue。
     */
    public static String dealNull(Object value, String defaultValue) {
        // Checked in order: null, blank after trimming, then the untrimmed text being exactly
        // "null".
        if ((value == null) || (value.toString().trim().equals(""))
                || (value.toString().equals("null"))) {
            return defaultValue;
        } else {
            // The result is trimmed, so " null " passes the checks above and comes back as "null".
            return value.toString().trim();
        }
    }

    /**
     * 功能描述：MD5字符串加密
     * @param input 加密字符串
     * @return 返回加密字符串
     */
    public static String MD5Encrypt(String input) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F' };
        try {
            // A null input throws here and is caught below, so the method returns null.
            byte[] strTemp = input.getBytes("UTF-8");
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte widens to an int with sign extension, and the mask keeps only bits 4 to
                // 7: byte 0xAB (-85) becomes 0xFFFFFFAB, shifts to 0x0FFFFFFA, and masks to 10,
                // giving 'A'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                // The low nibble of 0xAB is 11, giving 'B', so each byte yields two characters,
                // high nibble first, 32 in all.
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including null input, yields null instead of an exception.
            return null;
        }
    }

    /**
     * 功能描述：用于Ezviz的MD5加密方法（小写十六进制）
     * @param input 加密字符串
     * @return 返回加密结果
     */
    public static String MD5EncryptForEzviz(String input) {
        // Same steps as MD5Encrypt with a lowercase table, so the same input gives the same 32
        // digits in lowercase.
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            byte[] strTemp = input.getBytes("UTF-8");
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 功能描述：SHA-256字符串加密
     * @param strSrc 加密字符串
     * @return 返回加密结果
     */
    public static String SHA256Encrypt(String strSrc) {
        MessageDigest md = null;
        String aesKey = null;
        byte[] bt = null;
        try {
            // If SHA-256 is unavailable the exception is only printed, md stays null, and the
            // method returns null.
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (md != null) {
            try {
                // A null strSrc throws here, and the catch sets the result to null.
                bt = strSrc.getBytes("UTF-8");
                md.update(bt);
                // The 32-byte digest becomes 64 lowercase hex characters.
                aesKey = getDigestStr(md.digest());
            } catch (Exception e) {
                e.printStackTrace();
                aesKey = null;
            }
        }

        return aesKey;
    }

    /**
     * 功能描述：生成摘要的十六进制字符串
     * @param aesKey SHA-256摘要字节
     */
    private static String getDigestStr(byte[] aesKey) {
        StringBuilder sb = new StringBuilder();
        int len = aesKey.length;
        for (int i = 0; i < len; i++) {
            // 与0xff相与，避免负数字节被符号扩展
            String str = Integer.toHexString(aesKey[i] & 0xff);
            // toHexString drops leading zeros, so byte 0x0A gives "a" and is padded to "0a" to
            // keep two characters per byte.
            if (str.length() == 1) {
                sb.append("0");
            }
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * 功能描述： 正则匹配手机号
     * @param mobiles 手机号
     * @return 返回手机号是否有效
     */
    public static boolean isMobile(String mobiles) {
        // An empty string also matches. The second digit is 3 to 9.
        Pattern p = Pattern.compile("(^1[3-9][0-9]\\d{8}$)|(^$)");
        // Pattern.matcher throws on null, so callers must pass a string. "13812345678" matches,
        // while "12812345678" fails on its second digit.
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 功能描述：密码强度计算
     * @param password 用于比较的字符串，密码不能与其相同或为其逆序
     * @param repwd 密码
     * @return 返回强度值
     */
    public static int calculatePswdLevel(String password, String repwd) {
        // Rejects null or empty input, anything under 8 characters, a candidate equal to the
        // comparison string or to its reverse (e.g. "drowssap" against "password"), and any
        // candidate that one of the four RegExpUtils checks accepts.
        if (TextUtils.isEmpty(repwd)
                || (8 > repwd.length())
                || repwd.equals(password)
                || repwd.equals(getReverseStr(password))
                || RegExpUtils.isNum(repwd)
                || RegExpUtils.isHigherEngCharater(repwd)
                || RegExpUtils.isLowwerEngCharater(repwd)
                || RegExpUtils.isSpecialChar(repwd)) {
            // Only this branch returns a ZHYJConstants value; the other three return the local 0
            // to 2 levels.
            return ZHYJConstants.PswdLevel.DANGEROUS;
        } else if (8 <= repwd.length() && isPswdLevelLow(repwd)) {
            // The length test always holds here because shorter input returned above; digits mixed
            // with one letter case, such as "abc12345" if it gets past the first branch, land
            // here.
            return PSWDLEVEL_LOW;
        } else if (8 <= repwd.length() && isPswdLevelMid(repwd)) {
            // Any other two-class mix, such as upper and lower letters in "Abcdefgh", gives level
            // 1.
            return PSWDLEVEL_MID;
        } else {
            // Input that matches none of the two-class patterns lands here, such as the
            // three-class mix "Abc12345".
            return PSWDLEVEL_HGH;
        }

    }

    /**
     * 功能描述：判断密码强度为低
     * @param password 密码
     * @return 返回true/false
     */
    private static boolean isPswdLevelLow(String password) {
        boolean result = false;
        Pattern patternNumLowwerStr = Pattern
                .compile(REG_NUM_AND_LOWWER_CHAR);
        Matcher matcherNumLowwerStr = patternNumLowwerStr.matcher(password
                .toString());
        Pattern patternNumHigherStr = Pattern
                .compile(REG_NUM_AND_HIGHER_CHAR);
        Matcher matcherNumHigherStr = patternNumHigherStr.matcher(password
                .toString());

        // Each pattern's lookaheads reject strings of only one class, and its character class
        // admits only the two named classes, so both must appear: "abc123" matches the first
        // pattern, while "abcdef" matches neither.
        if (matcherNumLowwerStr.matches() || matcherNumHigherStr.matches()) {
            result = true;
        }

        return result;
    }

    /**
     * 功能描述：判断密码强度为中
     * @param password 密码
     * @return 返回true/false
     */
    private static boolean isPswdLevelMid(String password) {
        boolean result = false;
        Pattern patternNumSpecialStr = Pattern
                .compile(REG_NUM_AND_SPECIAL_CHAR);
        Matcher matcherNumSpecialStr = patternNumSpecialStr
                .matcher(password.toString());
        Pattern patternHigherSpecailStr = Pattern
                .compile(REG_SPECIAL_AND_HIGHER_CHAR);
        Matcher matcherHigherSpecailStr = patternHigherSpecailStr
                .matcher(password.toString());
        Pattern patternLowwerSpecailStr = Pattern
                .compile(REG_SPECIAL_AND_LOWWER_CHAR);
        Matcher matcherLowwerSpecailStr = patternLowwerSpecailStr
                .matcher(password.toString());
        Pattern patternHigherLowwerStr = Pattern
                .compile(REG_HIGHER_AND_LOWWER_CHAR);
        Matcher matcherHigherLowwerStr = patternHigherLowwerStr
                .matcher(password.toString());

        // Any one of the four two-class combinations is enough for level 1.
        if (matcherNumSpecialStr.matches() || matcherHigherSpecailStr.matches()
                || matcherLowwerSpecailStr.matches()
                || matcherHigherLowwerStr.matches()) {
            result = true;
        }

        return result;
    }

    /**
     * 功能描述：字符串逆反
     * @param str 字符串
     * @return 返回逆反的字符串
     */
    private static String getReverseStr(String str) {
        // The buffer is shared by every call, so it is cleared first, or the previous string would
        // stay in front of the new one.
        sb.setLength(0);
        sb.append(str);
        // reverse works in place on the shared buffer, e.g. "abc" returns "cba".
        return sb.reverse().toString();
    }

    // 生成token
    public synchronized String generateToken(String userId, boolean uniqueToken) {
        try {
            long mTime = System.currentTimeMillis();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // userId is encoded with the platform default charset; a null userId throws
            // NullPointerException, which is not caught here.
            digest.update(userId.getBytes());
            // Without uniqueToken the digest depends on userId alone, so the same user always gets
            // the same token; with it, the current millisecond time in decimal and 16 random bytes
            // are mixed in, so repeated calls differ.
            if (uniqueToken) {
                digest.update(new Long(mTime).toString().getBytes());
                byte[] randomBytes = new byte[16];
                TOKEN_RANDOM.nextBytes(randomBytes);
                digest.update(randomBytes);
            }
            // 完成哈希计算，转换为32位十六进制字符串
            return toHex(digest.digest());

        } catch (NoSuchAlgorithmException e) {
            // Only a missing MD5 implementation returns null.
            return null;
        }
    }

    // 将摘要转换成16进制字符串
    private String toHex(byte[] buffer) {
        // This local buffer shadows the static one used for reversal, so token hashing never
        // touches it.
        StringBuffer sb = new StringBuffer(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {

            // The mask 240 (0xF0) keeps the high nibble, and the shift gives 0 to 15, which
            // forDigit renders as a lowercase digit: 0xAB gives 'a'.
            sb.append(Character.forDigit((buffer[i] & 240) >> 4, 16));
            // The low nibble of 0xAB is 11, giving 'b', so the output is twice the buffer length:
            // 32 characters for an MD5 digest.
            sb.append(Character.forDigit(buffer[i] & 15, 16));

        }
        return sb.toString();
    }

}
