package com.cmic.sso.sdk.h.a0;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * <p>
 * <b>(EN)</b>Base class for all the codec that works by byte.
 * <p>
 * <b>(ZH)</b>所有按字节为单位进行操作的Codec的基类
 * </p>
 *
 */
public abstract class d {
    /**
     * <p>
     * <b>(EN)</b>Get the minimal block size.
     * <p>
     * <b>(ZH)</b>获得Codec的最小工作块大小
     * </p>
     *
     * @return <p>
     *         <b>(EN)</b>block size
     *         <p>
     *         <b>(ZH)</b>块的大小（以字节为单位）
     *         </p>
     */
    protected abstract int a();

    /**
     * <p>
     * <b>(EN)</b>Get the default length of the actual data in a block.
     * <p>
     * <b>(ZH)</b>获得一个块中实际数据的默认长度
     * </p>
     *
     * @return <p>
     *         <b>(EN)</b>default data length of a block
     *         <p>
     *         <b>(ZH)</b>块中实际数据的默认长度（以字节为单位）
     *         </p>
     */
    protected abstract int b();

    /**
     * <p>
     * <b>(EN)</b>Read a block
     * <p>
     * <b>(ZH)</b>读取一块
     * </p>
     *
     * @param in
     *            <p>
     *            <b>(EN)</b>source stream
     *            <p>
     *            <b>(ZH)</b>所读的流
     *            </p>
     * @param dest
     *            <p>
     *            <b>(EN)</b>destination array
     *            <p>
     *            <b>(ZH)</b>目标比特数组
     *            </p>
     * @param offset
     *            <p>
     *            <b>(EN)</b>destination array offset
     *            <p>
     *            <b>(ZH)</b>目标比特数组偏移量
     *            </p>
     * @param len
     *            <p>
     *            <b>(EN)</b>desired length
     *            <p>
     *            <b>(ZH)</b>期望读取的长度
     *            </p>
     * @return <p>
     *         <b>(EN)</b>The bytes fill in this block, or -1 if the stream ended before any byte
     *         <p>
     *         <b>(ZH)</b>这一块所填入的字节数，若一个字节都未读到便已结束则返回-1
     *         </p>
     * @throws IOException
     *             <p>
     *             <b>(EN)</b>throws if error occur
     *             <p>
     *             <b>(ZH)</b>读取过程中产生的异常
     *             </p>
     */
    protected int a(InputStream in, byte dest[], int offset, int len) throws IOException {
        // Fills dest from offset up to offset + len one byte at a time, so dest must have at least
        // offset + len slots. A count below len means the stream ended inside the block.
        int read = 0;
        for (int i = 0; i < len; i++) {
            // End of stream before the first byte yields -1. After at least one byte it yields the
            // partial count, and the next call then yields -1.
            int c = in.read();
            if (c == -1) {
                // this is end of stream
                return read == 0 ? -1 : read;
            } else {
                dest[i + offset] = (byte) c;
                read++;
            }
        }
        // Equals len whenever the stream supplied a whole block. A len of 0 returns 0 without
        // reading.
        return read;
    }

    /**
     * <p>
     * <b>(EN)</b>Prepare to start stream operation.
     * Shall be rewritten when needed.
     * <p>
     * <b>(ZH)</b>准备开始流操作。若需要，可进行重写以适应需要。
     * </p>
     *
     * @param in
     *            <p>
     *            <b>(EN)</b>source stream
     *            <p>
     *            <b>(ZH)</b>所读的流
     *            </p>
     * @param out
     *            <p>
     *            <b>(EN)</b>destination stream
     *            <p>
     *            <b>(ZH)</b>目标流
     *            </p>
     */
    protected void a(PushbackInputStream in, OutputStream out) {
    }

    /**
     * <p>
     * <b>(EN)</b>Prepare for stream end.
     * Shall be rewritten when needed.
     * <p>
     * <b>(ZH)</b>准备结束流操作。若需要，可进行重写以适应需要。
     * </p>
     *
     * @param in
     *            <p>
     *            <b>(EN)</b>source stream
     *            <p>
     *            <b>(ZH)</b>所读的流
     *            </p>
     * @param out
     *            <p>
     *            <b>(EN)</b>destination stream
     *            <p>
     *            <b>(ZH)</b>目标流
     *            </p>
     */
    protected void b(PushbackInputStream in, OutputStream out) {
    }

    /**
     * <p>
     * <b>(EN)</b>Read a block at the beginning, and return the length of the
     * actual data in this block.
     * By default, it will call {@link #b() b}.
     * <p>
     * <b>(ZH)</b>读取一个块的起始部分，并返回Codec实际数据长度是多少.
     * 默认情况下，它会调用{@link #b()}。
     * </p>
     *
     * @param in
     *            <p>
     *            <b>(EN)</b>source stream
     *            <p>
     *            <b>(ZH)</b>所读的流
     *            </p>
     * @param out
     *            <p>
     *            <b>(EN)</b>destination stream
     *            <p>
     *            <b>(ZH)</b>目标流
     *            </p>
     * @return <p>
     *         <b>(EN)</b>The length of the Codec-ed part
     *         <p>
     *         <b>(ZH)</b>被编码/解码的部分实际长度，以字节为单位
     *         </p>
     */
    protected int c(final PushbackInputStream in, final OutputStream out) {
        // The default block length is constant. A subclass overriding this may read a per-block
        // header from in and return that length instead.
        return b();
    }

    /**
     * <p>
     * <b>(EN)</b>Prepare for block end.
     * Shall be rewritten when needed.
     * <p>
     * <b>(ZH)</b>准备结束块操作。若需要，可进行重写以适应需要。
     * </p>
     *
     * @param in
     *            <p>
     *            <b>(EN)</b>source stream
     *            <p>
     *            <b>(ZH)</b>所读的流
     *            </p>
     * @param out
     *            <p>
     *            <b>(EN)</b>destination stream
     *            <p>
     *            <b>(ZH)</b>目标流
     *            </p>
     */
    protected void d(final PushbackInputStream in, final OutputStream out) {
    }

    /**
     * <p>
     * <b>(EN)</b>Decode stream in minimal block unit.
     * <p>
     * <b>(ZH)</b>以最小的块为单位进行解码
     * </p>
     *
     * @param in
     *            <p>
     *            <b>(EN)</b>source stream
     *            <p>
     *            <b>(ZH)</b>输入流
     *            </p>
     * @param out
     *            <p>
     *            <b>(EN)</b>destination stream
     *            <p>
     *            <b>(ZH)</b>输出流
     *            </p>
     * @param length
     *            <p>
     *            <b>(EN)<b>actual data
     *            <p>
     *            <b>(ZH)<b>实际长度
     *            </p>
     * @throws IOException
     *             <p>
     *             <b>(EN)</b>throws if reading or writing error occur.
     *             <p>
     *             <b>(ZH)</b>进行读取或写入操作时发生的异常
     *             </p>
     */
    protected abstract void a(PushbackInputStream in, OutputStream out, int length) throws IOException;

    /**
     * <p>
     * <b>(EN)</b>Decode stream block by block until {@link c} is thrown,
     * then call {@link #b(PushbackInputStream, OutputStream)}.
     * <p>
     * <b>(ZH)</b>逐块解码流，直到抛出{@link c}，然后调用{@link #b(PushbackInputStream, OutputStream)}
     * </p>
     *
     * @param in
     *            <p>
     *            <b>(EN)</b>source stream
     *            <p>
     *            <b>(ZH)</b>输入流
     *            </p>
     * @param out
     *            <p>
     *            <b>(EN)</b>destination stream
     *            <p>
     *            <b>(ZH)</b>输出流
     *            </p>
     * @throws IOException
     *             <p>
     *             <b>(EN)</b>throws if error occur
     *             <p>
     *             <b>(ZH)</b>进行读取或写入操作时产生的异常
     *             </p>
     */
    public void a(InputStream in, OutputStream out) throws IOException {
        // The wrapper gives subclasses the library's default one-byte pushback buffer, so a block
        // step may peek at and unread a single byte.
        PushbackInputStream pin = new PushbackInputStream(in);
        // Called once, before the first block.
        a(pin, out);

        int length;
        int total;
        try {
            // Only a thrown c ends this loop. Any other IOException leaves without calling b(pin,
            // out).
            while (true) {
                // new block
                length = c(pin, out);
                total = 0;
                // Whole units of a() bytes are decoded while another unit still leaves data after
                // it, and the rest goes to the final call. With a() = 4 and length 10 the calls
                // get 4, 4, then 2. With length 8 they get 4, then 4. With length 0 the final call
                // still runs, with 0.
                while (total + a() < length) {
                    a(pin, out, a());
                    total += a();
                }
                a(pin, out, total + a() == length ? a() : length - total);
                // Runs after every finished block, before the next c(pin, out) reads the following
                // one.
                d(pin, out);
            }
        } catch (c end) {
            // end of data reached
            b(pin, out);
        }
    }

    /**
     * <p>
     * <b>(EN)</b>Decode string
     * <p>
     * <b>(ZH)</b>解码字符串
     * </p>
     *
     * @return <p>
     *         <b>(EN)</b>return decoded bytes
     *         <p>
     *         <b>(ZH)</b>返回已经解码的字节数组
     *         </p>
     */
    public byte[] a(String input) throws IOException {
        // This getBytes overload keeps only the low eight bits of each char, one byte per char.
        // Characters above 0xFF are therefore not preserved, and the buffer length equals
        // input.length().
        byte[] buffer = new byte[input.length()];
        input.getBytes(0, input.length(), buffer, 0);
        ByteArrayInputStream in = new ByteArrayInputStream(buffer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole result is buffered in memory before it is returned. An empty string still goes
        // through the block loop, which must end by a thrown c.
        a(in, out);
        return out.toByteArray();
    }
}
