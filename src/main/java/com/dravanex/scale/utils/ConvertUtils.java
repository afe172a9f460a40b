/*
 * Byte helper that joins two bytes into one unsigned 16-bit number.
 */
package com.dravanex.scale.utils;

public class ConvertUtils {

    /**
     * Two bytes, big-endian, unsigned.
     */
    public static int bytes2Int(byte hi, byte lo) {
        // Masking stops sign extension, so 0x01 and 0xF4 give 500.
        return ((hi & 0xFF) << 8) | (lo & 0xFF);
    }
}
