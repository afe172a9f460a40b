/*
 * Decodes one kitchen-scale reading from a BLE scan result. buildData copies the address, name,
 * signal and model id, then reads steadiness, weight, unit and three status bits from fixed
 * manufacturer-data positions. Each getter returns what the last buildData call stored.
 */
package com.qn.device.out;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.utils.ConvertUtils;
import com.dravanex.scale.utils.ScaleBleUtils;

/**
 * 厨房秤（123）的一个广播包：[5] 0 不稳定 / 1 稳定，[6-7] 重量 x10 g，[8] 单位，
 * [9] bit0 去皮，bit1 负重，bit2 超重
 */
public class QNBleKitchenDevice {
    private String mac;
    private String name;
    private String modeId;
    private int rssi;
    private double weight;
    private int unit;
    private boolean steady;
    private boolean peel;
    private boolean negative;
    private boolean overload;

    public void buildData(ScanResult scanResult) {
        byte[] data = scanResult.getScanRecord().getManufacturerData();
        mac = scanResult.getDevice().getAddress();
        name = scanResult.getScanRecord().getDeviceName();
        rssi = scanResult.getRssi();
        modeId = ScaleBleUtils.getModelId(scanResult);
        steady = data[5] == 1;
        // Tenths of a gram: a raw 1234 becomes 123.4.
        weight = ConvertUtils.bytes2Int(data[6], data[7]) / 10.0;
        // The unit byte is read unsigned and mapped by UnitTransform from the scale's own code to
        // the protocol's unit code.
        unit = UnitTransform.foodietBleToFoodietProtocol(data[8] & 0xFF);
        // The three flags are independent bits of one byte, so 0x05 means peel and overload are
        // set at once.
        peel = (data[9] & 0x01) != 0;
        negative = (data[9] & 0x02) != 0;
        overload = (data[9] & 0x04) != 0;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getModeId() {
        return modeId;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Grams.
     */
    public double getWeight() {
        return weight;
    }

    /**
     * A QNUnit code (g, ml, oz, lb.oz).
     */
    public int getUnit() {
        return unit;
    }

    public boolean isSteady() {
        return steady;
    }

    public boolean isPeel() {
        return peel;
    }

    public boolean isNegative() {
        return negative;
    }

    public boolean isOverload() {
        return overload;
    }
}
