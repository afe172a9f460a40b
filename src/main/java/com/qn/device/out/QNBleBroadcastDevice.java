/*
 * Fills one broadcast-scale reading from a BLE scan result. buildData copies the address, name,
 * signal strength and model id, then decodes the steady flag and the weight from fixed
 * manufacturer-data positions. The unit comes from the app's saved config. Each getter returns
 * what the last buildData call stored.
 */
package com.qn.device.out;

import android.content.Context;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ConvertUtils;
import com.dravanex.scale.utils.ScaleBleUtils;

import internal.sdk.core.config.ConfigHolder;

/**
 * 广播秤（120、121）的一个广播包：[5] 0 不稳定 / 1 稳定，[6-7] 体重 x100 kg
 */
public class QNBleBroadcastDevice {
    private String mac;
    private String name;
    private String modeId;
    private int rssi;
    private double weight;
    private int unit;
    private boolean steady;

    public void buildData(Context context, ScanResult scanResult) {
        byte[] data = scanResult.getScanRecord().getManufacturerData();
        mac = scanResult.getDevice().getAddress();
        name = scanResult.getScanRecord().getDeviceName();
        rssi = scanResult.getRssi();
        modeId = ScaleBleUtils.getModelId(scanResult);
        // Only a byte equal to 1 counts as steady; any other value reads as unsteady.
        steady = data[5] == 1;
        // The two bytes are joined by ConvertUtils.bytes2Int and divided into kilograms, so a raw
        // 6543 becomes 65.43.
        weight = ConvertUtils.bytes2Int(data[6], data[7]) / 100.0;
        // The advert carries no unit: the one the app configured applies.
        unit = ConfigHolder.getInstance().getConfig().getUnit();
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

    public double getWeight() {
        return weight;
    }

    public int getUnit() {
        return unit;
    }

    public boolean isSteady() {
        return steady;
    }
}
