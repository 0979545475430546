/*
 * Reads an input stream to its end into a byte array through a 1 KB buffer, closing the stream
 * before returning the bytes.
 */
package com.ralvitor.module.alipay;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamTool {
    /*
     * 从输入流中读取到数据，将其放入到字节数组输出内存流中，
     * 然后，将字节数组输出流对象转换为字节数组对象，并返回
     * */
    public static byte[] readInputStream(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];//创建缓冲区数组
        int len = 0;
        while ((len = in.read(buffer)) != -1) {
            // Only len bytes are copied, so a short final read adds no stale bytes from the
            // buffer.
            out.write(buffer, 0, len);//将已经读取的数据放入字节数组输出流中
        }

        byte[] data = out.toByteArray();
        out.close();//关闭字节数组输出流
        in.close();//关闭输入流
        return data;

    }

}
