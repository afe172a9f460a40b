/*
 * Describes one scale, built either from a raw advert or from a known address and model.
 * fromScanData parses the advert and asks ScaleBleUtils for the scale type. Only for a recognised
 * scale does it fill this object and return it. The feature getters then each test one bit of the
 * saved flag byte.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothDevice;

import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ScaleBleUtils;

import internal.sdk.core.util.ModelRegistry;

/**
 * 蓝牙秤设备，由扫描到的广播包构建。
 * 厂商数据 [3] 标志位：bit0 Wi-Fi，bit1 蓝牙八电极，bit2 bow，bit3 读设备信息，bit4 WSP 八电极，bit5 屏蔽秤
 */
public class QNBleDevice {
    private String mac;
    private String name;
    private String modeId;
    private int rssi;
    private int deviceType;
    private int flags;
    private boolean broadcastType121;
    private boolean broadcastType124;

    /**
     * Returns this device, or null when the advert is not a QN scale.
     */
    public QNBleDevice fromScanData(BluetoothDevice device, int rssi, byte[] scanData) {
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanData), rssi);
        int type = ScaleBleUtils.checkScaleType(result);
        // Type 0 means the advert is not a scale; the method returns before any field is touched,
        // so this object keeps its earlier values.
        if (type == 0) {
            return null;
        }
        byte[] data = result.getScanRecord().getManufacturerData();
        this.mac = device.getAddress();
        this.name = result.getScanRecord().getDeviceName();
        this.rssi = rssi;
        this.modeId = ScaleBleUtils.getModelId(result);
        // The byte is masked to 0-255 so a set top bit does not make it negative. For example,
        // 0x09 reads as Wi-Fi plus device-info support.
        this.flags = data[3] & 0xFF;
        // A 121 scale is a 120 broadcast scale with its own advert.
        this.broadcastType121 = type == 121;
        this.broadcastType124 = type == 124;
        // Both advert kinds of the broadcast scale report deviceType 120, and callers tell them
        // apart with isBroadcastType121. Every other type passes through unchanged.
        this.deviceType = type == 121 ? 120 : type;
        return this;
    }

    public QNBleDevice fromMacAndModel(String mac, String modelId) {
        this.mac = mac;
        this.modeId = modelId;
        // Name, rssi and flags are not set here, so on a new instance every feature getter returns
        // false.
        this.deviceType = 100;
        return this;
    }

    public int getDefaultAlgorithm() {
        // The result depends on modeId, so one of the two builders must have run first.
        return ModelRegistry.getModelById(modeId).getMethod();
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

    public int getDeviceType() {
        return deviceType;
    }

    public boolean isBroadcastType121() {
        return broadcastType121;
    }

    public boolean isBroadcastType124() {
        return broadcastType124;
    }

    public boolean isSupportWifi() {
        return (flags & 0x01) != 0;
    }

    public boolean isBleEightElectro() {
        return (flags & 0x02) != 0;
    }

    public boolean supportsBow() {
        return (flags & 0x04) != 0;
    }

    public boolean isSupportReadDeviceInfo() {
        return (flags & 0x08) != 0;
    }

    public boolean isSupportEightElectrodes() {
        return (flags & 0x10) != 0;
    }

    public boolean isBlockedScale() {
        return (flags & 0x20) != 0;
    }
}
