/*
 * Drives one scale connection for a subclass that supplies the BleManager and handles state
 * changes and data. onStart records the address, builds and wires the manager, reports state 2,
 * arms the connect timeout and then connects. From there BleManager calls the public on* methods
 * as GATT events arrive. Only the timeout runs on the main-thread handler, and each local
 * broadcast carries the device address.
 */
package com.dravanex.qnble.blemanage.profile;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.scanner.ScanConfigManager;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.qnble.utils.QNLogUtils;

/**
 * Runs one scale link: connection states go to onMeasureStateChange (2 connecting, 1 connected,
 * 3 disconnecting, 0 disconnected), the other link events are sent as local broadcasts.
 */
public abstract class BleProfileServiceManager {
    private static final String TAG = "BleProfileServiceManager";

    protected Context mContext;
    protected String mDeviceAddress;
    protected boolean mConnected;
    private BleManager mBleManager;
    /**
     * Uses the main looper, so the timeout runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Fires when no connection arrives within connectOutTime; it broadcasts the timeout and drops
     * the link attempt.
     */
    private final Runnable mConnectOutTime = new Runnable() {
        @Override
        public void run() {
            QNLogUtils.logAndWrite(TAG, "connect timeout:" + mDeviceAddress);
            send(new Intent("com.dravanex.ble.BROADCAST_CONNECT_OUTTIME"));
            mBleManager.disconnect();
        }
    };

    public BleProfileServiceManager(Context context) {
        mContext = context;
    }

    protected abstract BleManager initializeManager();

    public void onStart(String address) {
        mDeviceAddress = address;
        mBleManager = initializeManager();
        mBleManager.setProfileManager(this);
        onMeasureStateChange(2);
        long outTime = ScanConfigManager.getInstance().getConfig().getConnectOutTime();
        // Clearing first keeps a repeated onStart from leaving two timeouts armed. A value of 0 or
        // less, for example connectOutTime(0), turns the timeout off.
        mHandler.removeCallbacks(mConnectOutTime);
        if (outTime > 0) {
            mHandler.postDelayed(mConnectOutTime, outTime);
        }
        mBleManager.connect(BleUtils.getBluetoothAdapter(mContext).getRemoteDevice(address));
    }

    public void onDeviceConnected() {
        // A connection that arrives within the limit cancels the timeout.
        mHandler.removeCallbacks(mConnectOutTime);
        mConnected = true;
        onMeasureStateChange(1);
    }

    public void onServicesDiscovered() {
        send(new Intent("com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED"));
    }

    public void onDeviceReady() {
        send(new Intent("com.dravanex.ble.DEVICE_READY"));
    }

    /**
     * A GATT status other than success.
     */
    public void onError(int errorCode) {
        send(new Intent("com.dravanex.ble.BROADCAST_ERROR").putExtra("com.dravanex.ble.EXTRA_ERROR_CODE", errorCode));
    }

    public void onDeviceDisconnected() {
        mHandler.removeCallbacks(mConnectOutTime);
        onMeasureStateChange(0);
        // mConnected turns false only after the subclass has heard state 0.
        mConnected = false;
    }

    public void onDestroy() {
        mHandler.removeCallbacks(mConnectOutTime);
        // State 3 is reported only for a link that was up; an attempt still pending goes straight
        // to disconnect.
        if (mConnected) {
            onMeasureStateChange(3);
        }
        if (mBleManager != null) {
            mBleManager.disconnect();
        }
        // A closed GATT reports nothing more, so a link still up is reported down here.
        if (mConnected) {
            onDeviceDisconnected();
        }
    }

    public abstract void onMeasureStateChange(int newState);

    public abstract void onReceiveData(BluetoothGattCharacteristic characteristic);

    private void send(Intent intent) {
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", mDeviceAddress);
        // LocalBroadcastManager keeps the intent inside this process.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
