/*
 * Holds one GATT connection and turns the system callbacks into calls on the profile manager. A
 * link first connects, then runs service discovery on success, then enables FFE1 notifications
 * through the CCC descriptor, and the completed descriptor write marks the device ready. After
 * that, notifications go to onReceiveData. Writes wait in a queue and go out one per
 * acknowledgment. setProfileManager has to be called before connect, because the callbacks call
 * the manager directly.
 */
package com.dravanex.qnble.blemanage.profile;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.dravanex.qnble.utils.QNLogUtils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * GATT link to one scale: service FFE0, notifications on FFE1, writes to FFE2.
 * Every event goes to the BleProfileServiceManager set on it.
 */
@SuppressLint("MissingPermission")
public class BleManager {
    private static final String TAG = "BleManager";
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /**
     * This is the standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the scale send FFE1 notifications.
     */
    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected Context mContext;
    protected BleProfileServiceManager mProfileManager;
    /**
     * Null before connect and after disconnect; writeNext treats null as no link and drops the
     * queue.
     */
    private BluetoothGatt mGatt;
    private final Queue<byte[]> mWrites = new LinkedList<>();
    private boolean mWriting;

    public BleManager(Context context) {
        mContext = context;
    }

    public void setProfileManager(BleProfileServiceManager manager) {
        mProfileManager = manager;
    }

    public void connect(BluetoothDevice device) {
        QNLogUtils.log(TAG, "connect:" + device.getAddress());
        // autoConnect false asks for a direct connection now, and mCallback receives every event
        // of this link.
        mGatt = device.connectGatt(mContext, false, mCallback);
    }

    public void disconnect() {
        BluetoothGatt gatt = mGatt;
        // The field is cleared before closing so that any write issued from here on finds no link
        // and empties the queue.
        mGatt = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    public synchronized void writeData(byte[] data) {
        mWrites.add(data);
        // While a write is in flight the frame only waits, and the acknowledgment of that write
        // sends it.
        if (!mWriting) {
            writeNext();
        }
    }

    // GATT takes one write at a time: the next frame goes out when the last is acknowledged.
    private synchronized void writeNext() {
        byte[] data = mWrites.poll();
        BluetoothGattService service = mGatt == null ? null : mGatt.getService(SERVICE_UUID);
        mWriting = data != null && service != null;
        if (!mWriting) {
            if (data != null) {
                QNLogUtils.log(TAG, "writeData--no link:" + QNLogUtils.byte2hex(data));
            }
            // Without a link the rest of the queue cannot go out either, so it is dropped and the
            // next writeData starts fresh.
            mWrites.clear();
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(WRITE_UUID);
        characteristic.setValue(data);
        QNLogUtils.log(TAG, "writeData:" + QNLogUtils.byte2hex(data));
        // A write that could not be started gets no callback, so this frame is dropped and the
        // next one is tried at once.
        if (!mGatt.writeCharacteristic(characteristic)) {
            writeNext();
        }
    }

    /**
     * Called once notifications on FFE1 are enabled.
     */
    protected void onDeviceReady() {
        mProfileManager.onDeviceReady();
    }

    private final BluetoothGattCallback mCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            QNLogUtils.log(TAG, "onConnectionStateChange--status:" + status + ",newState:" + newState);
            // Every non-success status is reported as an error, so a link that drops with an error
            // status gives onError and then onDeviceDisconnected.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mProfileManager.onError(status);
            }
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                mProfileManager.onDeviceConnected();
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
                mProfileManager.onDeviceDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mProfileManager.onServicesDiscovered();
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // Without FFE0 the link stays up, but it is never made ready and no notifications
            // arrive.
            if (service == null) {
                QNLogUtils.logAndWrite(TAG, "onServicesDiscovered--no FFE0 service");
                return;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(NOTIFY_UUID);
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_UUID);
            // setCharacteristicNotification only enables delivery on the phone; the scale starts
            // sending once this CCC value is written.
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // CCC is the only descriptor written here, so its completion, whatever the status,
            // marks the device ready.
            onDeviceReady();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The queue moves on after each acknowledgment whatever its status, and a failed frame
            // is not resent.
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            mProfileManager.onReceiveData(characteristic);
        }
    };
}
