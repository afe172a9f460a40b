/*
 * Parcelable carrier for one advertisement, sent in BleScanService's action_device_appear
 * broadcast. It writes the device, the raw record bytes and the rssi, and the Parcel constructor
 * reads them back in that same order, so both sides must change together.
 */
package com.dravanex.qnble.scanner;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一次扫描结果：设备、广播包、信号强度
 */
public class ScanResult implements Parcelable {
    private BluetoothDevice device;
    private ScanRecord scanRecord;
    private int rssi;

    public ScanResult(BluetoothDevice device, ScanRecord scanRecord, int rssi) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
    }

    protected ScanResult(Parcel in) {
        // The class loader lets the parcel rebuild the BluetoothDevice it holds.
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        // The record travels as its raw bytes and is parsed again.
        scanRecord = ScanRecord.parseFromBytes(in.createByteArray());
        rssi = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeByteArray(scanRecord.getBytes());
        dest.writeInt(rssi);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel in) {
            return new ScanResult(in);
        }

        @Override
        public ScanResult[] newArray(int size) {
            // Parcel uses this for arrays of results; the slots start out null.
            return new ScanResult[size];
        }
    };

    public BluetoothDevice getDevice() {
        return device;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    public int getRssi() {
        return rssi;
    }
}
