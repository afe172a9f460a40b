package com.dravanex.scale.utils;

import com.dravanex.qnble.scanner.ScanResult;

/**
 * 广播包里的秤信息：厂商数据 [0] 秤类型，[1-2] 型号 id
 */
public class ScaleBleUtils {

    public static boolean isQNScale(ScanResult scanResult) {
        return checkScaleType(scanResult) != 0;
    }

    /**
     * The advert's type byte (100, 120, 121, 123, 124, 140, 160), 0 when it is not a QN scale.
     */
    public static int checkScaleType(ScanResult scanResult) {
        byte[] data = scanResult.getScanRecord().getManufacturerData();
        if (data == null || data.length < 4) {
            return 0;
        }
        int type = data[0] & 0xFF;
        switch (type) {
            case 100:
            case 120:
            case 121:
            case 123:
            case 124:
            case 140:
            case 160:
                return type;
            default:
                return 0;
        }
    }

    /**
     * The model id as 4 hex digits, null when it is not a QN scale.
     */
    public static String getModelId(ScanResult scanResult) {
        if (!isQNScale(scanResult)) {
            return null;
        }
        byte[] data = scanResult.getScanRecord().getManufacturerData();
        return String.format("%02X%02X", data[1] & 0xFF, data[2] & 0xFF);
    }
}
