package com.dravanex.qnble.scanner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 广播包解析：本地名称和厂商数据（公司 id 0xFFFF 之后的字节）
 */
public class ScanRecord {
    private final byte[] bytes;
    private String deviceName;
    private byte[] manufacturerData;

    private ScanRecord(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ScanRecord parseFromBytes(byte[] bytes) {
        ScanRecord record = new ScanRecord(bytes);
        int i = 0;
        // Each AD structure is [length][type][data]; a zero length ends the record (padding).
        while (i < bytes.length) {
            int len = bytes[i] & 0xFF;
            if (len == 0 || i + len >= bytes.length) {
                break;
            }
            int type = bytes[i + 1] & 0xFF;
            if (type == 0x08 || type == 0x09) {
                record.deviceName = new String(bytes, i + 2, len - 1, StandardCharsets.UTF_8);
            } else if (type == 0xFF && len >= 3 && bytes[i + 2] == (byte) 0xFF && bytes[i + 3] == (byte) 0xFF) {
                record.manufacturerData = Arrays.copyOfRange(bytes, i + 4, i + len + 1);
            }
            i += len + 1;
        }
        return record;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * The bytes after company id 0xFFFF, null when the record has none.
     */
    public byte[] getManufacturerData() {
        return manufacturerData;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
