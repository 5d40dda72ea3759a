/*
 * Sends a stream as one header package followed by data packages, and hands each package to the
 * listener as soon as it is read.
 */
package com.selsarix.miitee.bleserver.base;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Splits data longer than one BLE notification into packages: the first starts with a header
 * (SIGN, a version byte, the whole length as a big-endian int), the rest carry data only. Each
 * package fits the device's MTU less the 3 bytes of the ATT header.
 */
public class PackageSender {
    public static final byte[] SIGN = {(byte) 0xA5, (byte) 0x5A};
    public static final int SIGN_LENGTH = SIGN.length;
    public static final int HEADER_LENGTH = SIGN_LENGTH + 1 + 4;
    private static final byte VERSION = 1;

    public interface PackageReadyListener {
        void onPackageReady(byte[] value);
    }

    public static void send(InputStream stream, int mtu, PackageReadyListener listener) {
        // The size is at least HEADER_LENGTH + 1, so even a tiny MTU leaves room for one data byte
        // after the 7-byte header; at the default MTU of 23, packages are 20 bytes.
        int size = Math.max(mtu - 3, HEADER_LENGTH + 1);
        try {
            int length = stream.available();
            // For 30 bytes at MTU 23, the first package is min(20, 37) = 20 bytes, 13 of them
            // data, and the loop sends the other 17 in one package; 5 bytes give a single package
            // of 12 bytes.
            ByteBuffer first = ByteBuffer.allocate(Math.min(size, HEADER_LENGTH + length));
            first.put(SIGN).put(VERSION).putInt(length);
            byte[] chunk = new byte[first.remaining()];
            int read = stream.read(chunk);
            first.put(chunk, 0, Math.max(read, 0));
            listener.onPackageReady(first.array());
            chunk = new byte[size];
            while ((read = stream.read(chunk)) > 0) {
                byte[] value = new byte[read];
                System.arraycopy(chunk, 0, value, 0, read);
                listener.onPackageReady(value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
