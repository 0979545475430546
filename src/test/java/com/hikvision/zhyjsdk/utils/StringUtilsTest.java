/*
 * Checks the helpers in utils: password strength levels, MD5 and SHA-256 hex digests, random
 * tokens, mobile-number and null-text rules, decoding of escaped special characters, time
 * differences, call-time formatting, and resource-id lookup by name through the app's Context.
 */
package com.hikvision.zhyjsdk.utils;

import static org.junit.Assert.*;

import android.content.Context;

import com.ralvitor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void passwordLevel() {
        // With the account name "abcd1234", each of these gives -1: the empty string, a mixed but
        // four-character password, the name itself and its reverse, and eight-character runs of a
        // single kind of character.
        for (String rejected : new String[]{"", "aB3$", "abcd1234", "4321dcba", "12345678", "ABCDEFGH", "abcdefgh", "~@#$%^&*"}) {
            assertEquals(rejected, -1, StringUtils.calculatePswdLevel("abcd1234", rejected));
        }
        // Two kinds give 0 or 1 depending on the kinds: lower case with digits and upper case with
        // digits give 0, while lower with upper and digits with symbols give 1; lower, upper and
        // digits together give 2.
        assertEquals(0, StringUtils.calculatePswdLevel("x", "abcd12345"));
        assertEquals(0, StringUtils.calculatePswdLevel("x", "ABCD12345"));
        assertEquals(1, StringUtils.calculatePswdLevel("x", "abcdEFGH"));
        assertEquals(1, StringUtils.calculatePswdLevel("x", "1234@#$%"));
        assertEquals(2, StringUtils.calculatePswdLevel("x", "abC12345"));
    }

    @Test
    public void digests() {
        // MD5Encrypt returns upper-case hex and MD5EncryptForEzviz lower-case hex of the same
        // digest; null input gives null.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", StringUtils.MD5Encrypt("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.MD5EncryptForEzviz("abc"));
        assertNull(StringUtils.MD5Encrypt(null));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", StringUtils.SHA256Encrypt("abc"));
        StringUtils utils = new StringUtils();
        // With false, generateToken returns the lower-case MD5 of the text; with true, it returns
        // 32 characters that differ on each call.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", utils.generateToken("abc", false));
        String unique = utils.generateToken("abc", true);
        assertEquals(32, unique.length());
        assertNotEquals(unique, utils.generateToken("abc", true));
    }

    @Test
    public void textRules() {
        // Eleven digits starting 13 or 19 pass; a second digit of 2, a non-digit or only ten
        // digits fail, and the empty string passes.
        assertTrue(StringUtils.isMobile("13812345678"));
        assertTrue(StringUtils.isMobile("19912345678"));
        assertFalse(StringUtils.isMobile("1|812345678"));
        assertTrue(StringUtils.isMobile(""));
        assertFalse(StringUtils.isMobile("12812345678"));
        assertFalse(StringUtils.isMobile("1381234567"));
        // null, blank text and the literal "null" give the default; any other text comes back
        // trimmed.
        assertEquals("d", StringUtils.dealNull(null, "d"));
        assertEquals("d", StringUtils.dealNull("  ", "d"));
        assertEquals("d", StringUtils.dealNull("null", "d"));
        assertEquals("x", StringUtils.dealNull(" x ", "d"));
        // Each SC_ token becomes one character: LESS <, MORE >, AND &, PERCENT %, DOLLAR $, POWER
        // ^, WAVE ~ and CHANGE a backslash.
        assertEquals("a<b>c&%$^~\\", StringUtils.changeStringToSC(
                "aSC_XIOYUHAO_LESSbSC_DAYUHAO_MOREcSC_YUHAO_ANDSC_BAIFENHAO_PERCENTSC_MEIYUANFUHAO_DOLLAR"
                        + "SC_MICIHAO_POWERSC_BOLANGHAO_WAVESC_ZHUANYIFUHAO_CHANGE"));
        assertNull(StringUtils.changeStringToSC(null));
    }

    @Test
    public void timeRules() {
        // The arguments are milliseconds and the result is truncated, so 1999 ms counts as 1
        // second; a start after the end gives a negative count.
        assertEquals(1, TimeUtils.getTimePeriodSecond(1000, 2999));
        assertEquals(-2, TimeUtils.getTimePeriodSecond(3000, 1000));
        // Seconds become mm:ss, so 65 is 01:05; minutes are not folded into hours, so 6000 gives
        // 100:00.
        assertEquals("01:05", TimeUtils.formatCallTime(65));
        assertEquals("100:00", TimeUtils.formatCallTime(6000));
    }

    @Test
    public void resourceLookupsFindTheAppsResourcesByName() {
        Context app = RuntimeEnvironment.getApplication();
        // A name is only looked up within the resource type asked for, so a raw name asked as a
        // string, or a string name asked as a colour, gives 0.
        assertEquals(R.raw.northstar, ResourceUtils.getRawId(app, "northstar"));
        assertEquals(R.string.app_name, ResourceUtils.getStringId(app, "app_name"));
        assertEquals(0, ResourceUtils.getStringId(app, "northstar"));
        assertEquals(0, ResourceUtils.getColorId(app, "app_name"));
    }
}
