/*
 * A single shared instance that makes the phone send a non-connectable BLE advert. Its
 * manufacturer data packs a scale's mac, model and unit into nine bytes. getInstance swaps the
 * status callback on every call. The one AdvertiseCallback field is passed to both start and stop,
 * so stop cancels the advert that advertise began. A missing advertiser and a platform start
 * failure both reach the status callback's onStartFailure.
 */
package com.dravanex.scale.measure.broadcast;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;

/**
 * 增强广播：手机发出公司 id 0xFFFF 的厂商数据，mac 6 字节，型号 2 字节，单位 1 字节
 */
public class QNAdvertiseManager {
    private static final String TAG = "QNAdvertiseManager";
    private static QNAdvertiseManager instance;
    /**
     * advertise and both advert callbacks call this, so it must be set before advertise runs.
     */
    private AdvertiseStatusCallback statusCallback;

    /**
     * The same object is given to stopAdvertising, which finds the advert by its callback.
     */
    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            statusCallback.onStartSuccess();
        }

        @Override
        public void onStartFailure(int errorCode) {
            QNLogUtils.logAndWrite(TAG, "增强广播开启失败:" + errorCode);
            statusCallback.onStartFailure();
        }
    };

    /**
     * The last caller's callback hears the result.
     */
    public static QNAdvertiseManager getInstance(AdvertiseStatusCallback callback) {
        if (instance == null) {
            instance = new QNAdvertiseManager();
        }
        instance.statusCallback = callback;
        return instance;
    }

    public void advertise(Context context, String mac, String modelId, int unit) {
        BluetoothLeAdvertiser advertiser = BleUtils.getBluetoothAdapter(context).getBluetoothLeAdvertiser();
        if (advertiser == null) {
            QNLogUtils.logAndWrite(TAG, "不支持增强广播");
            statusCallback.onStartFailure();
            return;
        }
        byte[] data = new byte[9];
        // Example: "AA:BB:CC:DD:EE:FF" fills data[0..5] with 0xAA through 0xFF. Fewer than six
        // parts, or a part that is not hex, throws.
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            data[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        // Example: modelId "0E12" gives data[6]=0x0E and data[7]=0x12. Bits above sixteen are
        // dropped.
        int model = Integer.parseInt(modelId, 16);
        data[6] = (byte) (model >> 8);
        data[7] = (byte) model;
        // Only the unit's low byte is sent.
        data[8] = (byte) unit;
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setConnectable(false)
                .build();
        AdvertiseData advertiseData = new AdvertiseData.Builder().addManufacturerData(0xFFFF, data).build();
        QNLogUtils.logAndWrite(TAG, "开启增强广播:" + QNLogUtils.byte2hex(data));
        advertiser.startAdvertising(settings, advertiseData, advertiseCallback);
    }

    public void stop(Context context) {
        BluetoothLeAdvertiser advertiser = BleUtils.getBluetoothAdapter(context).getBluetoothLeAdvertiser();
        if (advertiser != null) {
            advertiser.stopAdvertising(advertiseCallback);
            QNLogUtils.logAndWrite(TAG, "停止增强广播");
        }
    }
}
