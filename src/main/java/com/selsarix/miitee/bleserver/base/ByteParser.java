/*
 * Turns raw characteristic or descriptor writes into a short or a line for the log.
 */
package com.selsarix.miitee.bleserver.base;

/**
 * Reads the values a BLE client writes.
 */
public class ByteParser {

    /**
     * A descriptor value such as {0x01, 0x00} (notifications on) as a little-endian short; 0
     * without two bytes.
     */
    public static short readShort(byte[] value) {
        if (value == null || value.length < 2) {
            return 0;
        }
        // Low byte first: the bytes 0x34, 0x12 give 0x1234, because the shift binds before the or.
        return (short) ((value[0] & 0xFF) | (value[1] & 0xFF) << 8);
    }

    /**
     * The bytes as hex, followed by the text they make, for the log.
     */
    public static String toReadableString(byte[] value) {
        if (value == null) {
            return "null";
        }
        // Bytes that are not valid UTF-8 are replaced rather than causing a failure, so any input
        // gives a string.
        return BLEServer.bytesToHex(value) + " \"" + new String(value, java.nio.charset.StandardCharsets.UTF_8) + "\"";
    }
}
