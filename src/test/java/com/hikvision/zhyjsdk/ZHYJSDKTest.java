/*
 * Drives the SDK object from getInstance under Robolectric and checks several of its parts.
 * Command frames from getProtocolData are decrypted again with AES and checked. It also covers the
 * open-door result codes, key derivation and packet splitting, the toast shown before
 * initialisation, server addresses built from stored preferences, and how handler message codes
 * are sent to callbacks. setUp gives that object the Robolectric application before each test.
 */
package com.hikvision.zhyjsdk;

import static org.junit.Assert.*;

import android.os.Message;

import com.hikvision.zhyjsdk.ble.CalculateUtils;
import com.hikvision.zhyjsdk.ble.DataParser;
import com.hikvision.zhyjsdk.utils.SharePrefsUtils;
import com.videogo.errorlayer.ErrorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZHYJSDKTest {
    private final ZHYJSDK sdk = ZHYJSDK.getInstance();

    @Before
    public void setUp() {
        sdk.setContext(RuntimeEnvironment.getApplication());
    }

    /** Decrypts a command frame with the key and checks header, body and checksum. */
    private static String openCommand(byte[] frame, byte[] key) throws Exception {
        // A command frame is 20 bytes: a 3-byte header, one 16-byte AES block at bytes 3..18 and a
        // checksum at byte 19.
        assertEquals(20, frame.length);
        assertArrayEquals(new byte[]{0x24, 0, 0}, Arrays.copyOf(frame, 3));
        // The checksum is the low byte of the sum of bytes 0..18 read as unsigned values; for
        // example, a sum of 300 gives 44.
        int sum = 0;
        for (int i = 0; i < 19; i++) {
            sum += frame[i] & 0xFF;
        }
        assertEquals((byte) (sum % 256), frame[19]);
        // ECB with no padding decrypts exactly the single 16-byte block; init throws for a key
        // that is not 16, 24 or 32 bytes long.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] plain = cipher.doFinal(Arrays.copyOfRange(frame, 3, 19));
        // The first plain byte holds the command's length and the text follows it, so "open"
        // decrypts to 4 then its four characters; the rest of the block is ignored.
        return new String(plain, 1, plain[0]);
    }

    @Test
    public void protocolDataUsesTheFrameSeedOrTheZeroSeed() throws Exception {
        // The seed is placed at bytes 7..10 of an otherwise empty 20-byte frame.
        byte[] frame = new byte[20];
        byte[] seed = {0x11, 0x22, 0x33, 0x44};
        System.arraycopy(seed, 0, frame, 7, 4);
        byte[] withFrame = sdk.getProtocolData("open", frame);
        // A wrong key gives another body, so "open" proves the key came from bytes 7..10
        assertEquals("open", openCommand(withFrame, DataParser.generateAESKey(seed)));
        assertEquals("init", openCommand(sdk.getProtocolData("init"), new byte[16]));
        // A 12-byte frame ends in an index error rather than a result, so callers must pass at
        // least 13 bytes.
        try {
            sdk.getProtocolData("open", new byte[12]);
            fail("a frame shorter than its 13-byte header is refused");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void openDoorResultKeepsOneToFiveElse99AndNullIs98() {
        // The result code goes in byte 6 of the frame.
        byte[] frame = new byte[8];
        for (int result = 1; result <= 5; result++) {
            frame[6] = (byte) result;
            assertEquals(result, sdk.openDoorResult(frame));
        }
        // Besides 0 and 6, which sit just outside 1..5, 0x81 is -127 as a byte, so negative codes
        // also give 99.
        for (byte other : new byte[]{0, 6, (byte) 0x81}) {
            frame[6] = other;
            assertEquals(99, sdk.openDoorResult(frame));
        }
        // A null frame gives 98 instead of throwing.
        assertEquals(98, sdk.openDoorResult(null));
    }

    @Test
    public void keyRulesAndPacketSplitting() {
        byte[] key = DataParser.generateAESKey(new byte[]{(byte) 0xF0, 0x0F, 0x5A, (byte) 0xFF});
        // and with zeros, or, xor, and a sum taken modulo 0xFF (so 0xFF becomes 0)
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0x0F, 0x0F, 0x0F, 0x0F, 0x5A, 0x5A, 0x5A, 0x5A, 0, 0, 0, 0}, key);
        // Adding 2 to 0x7F overflows the signed byte to 0x81 (-127) without an exception; every
        // other byte just grows by 2.
        assertArrayEquals(new byte[]{(byte) 0x81, 2, 3, 4}, CalculateUtils.plus(new byte[]{0x7F, 0, 1, 2}, (byte) 2));
        // ANDing with 1 keeps each byte's low bit, so 1, 2, 3, 4 become 1, 0, 1, 0.
        assertArrayEquals(new byte[]{1, 0, 1, 0}, CalculateUtils.and(new byte[]{1, 2, 3, 4}, (byte) 1));

        // The 45 bytes become 20-byte parts in order, and the last part holds the 5 left over;
        // exactly 20 bytes stays one part, and an empty array gives null, not an empty queue.
        Queue<byte[]> parts = CalculateUtils.splitPacket(new byte[45]);
        assertEquals(Arrays.asList(20, 20, 5), lengths(parts));
        assertEquals(Arrays.asList(20), lengths(CalculateUtils.splitPacket(new byte[20])));
        assertNull(CalculateUtils.splitPacket(new byte[0]));
    }

    /**
     * Walks the queue with its iterator and returns the part lengths in queue order.
     */
    private static List<Integer> lengths(Queue<byte[]> parts) {
        List<Integer> result = new ArrayList<>();
        for (byte[] part : parts) {
            result.add(part.length);
        }
        return result;
    }

    @Test
    public void guardedCallBeforeInitShowsItsToast() {
        // Before any initialisation, startRealPlay returns false and shows a toast instead of
        // starting playback.
        assertFalse(sdk.startRealPlay("D1", null));
        assertEquals("SDK未初始化成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configAddressesComeFromTheStoredServer() {
        // When the stored server IP is empty, the address is null rather than a URL with no host.
        SharePrefsUtils.setServerIp("");
        assertNull(ZHYJConfig.getInstance().getVisitorListAddress());
        SharePrefsUtils.setServerIp("127.0.0.1");
        SharePrefsUtils.setServerPort("8443");
        assertEquals("https://127.0.0.1:8443/msp/mobile/getPersonCardList", ZHYJConfig.getInstance().getCardNumAddress());
        assertEquals("https://127.0.0.1:8443/msp/mobile/cancelVisitorAppoint",
                ZHYJConfig.getInstance().getCancelVisitorAppointmentAddress());
    }

    @Test
    public void handlerDispatchesEachCode() {
        // Code 200 reports the app key and token read from preferences, so they must be stored
        // before that message is handled.
        SharePrefsUtils.setEZAppKey("key");
        SharePrefsUtils.setEZAccessToken("token");
        final List<String> calls = new ArrayList<>();
        ZHYJHandler handler = new ZHYJHandler(RuntimeEnvironment.getApplication()) {
            public void onStartPlaySuccess() { calls.add("play"); }
            public void onStartPlayFail(ErrorInfo e) { calls.add("playFail " + e.errorCode); }
            public void onStartTalkSuccess() { calls.add("talk"); }
            public void onStartTalkFail(ErrorInfo e) { calls.add("talkFail " + e.description); }
            public void onGetAppkeySuccess(String appkey, String token) { calls.add(appkey + "/" + token); }
        };
        // handleMessage is called directly, so callbacks run in order on this thread. 103 and 114
        // carry an ErrorInfo in obj, whose code and description the failure callbacks read, and
        // 999 reaches no callback.
        handler.handleMessage(Message.obtain(handler, 200));
        handler.handleMessage(Message.obtain(handler, 102));
        handler.handleMessage(Message.obtain(handler, 103, new ErrorInfo(7, "x")));
        handler.handleMessage(Message.obtain(handler, 113));
        handler.handleMessage(Message.obtain(handler, 114, new ErrorInfo(8, "busy")));
        handler.handleMessage(Message.obtain(handler, 999));
        assertEquals(Arrays.asList("key/token", "play", "playFail 7", "talk", "talkFail busy"), calls);
    }
}
