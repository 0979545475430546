/*
 * Checks that StreamTool.readInputStream returns all 2500 bytes of a stream and closes it. The
 * bytes change from 'a' to 'b' at 1024, so a lost or repeated 1024-byte block would not match.
 */
package com.ralvitor.module.alipay;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class StreamToolTest {
    @Test
    public void readsTheWholeStreamAndClosesIt() throws Exception {
        byte[] content = new byte[2500];
        Arrays.fill(content, 0, 1024, (byte) 'a');
        Arrays.fill(content, 1024, 2500, (byte) 'b');
        final boolean[] closed = {false};
        // The overridden close only records that it was called, so the test can see the stream was
        // closed.
        ByteArrayInputStream in = new ByteArrayInputStream(content) {
            @Override
            public void close() throws IOException {
                closed[0] = true;
            }
        };
        assertArrayEquals(content, StreamTool.readInputStream(in));
        assertTrue(closed[0]);
    }
}
