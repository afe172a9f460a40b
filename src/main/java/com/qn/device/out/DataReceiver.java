/*
 * Turns the SDK's local broadcasts into calls on one QNScaleDataListener for a single scale. Each
 * broadcast is first matched against the device's MAC, and only then is its action mapped to a
 * listener method. Measurement beans are converted into the public data types and tagged with the
 * receiver's current user. device and user can be swapped through their setters while the receiver
 * stays registered, and later broadcasts are then reported for the new pair.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.qn.device.listener.QNScaleDataListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 秤数据接收器: states, weights, measurements, stored records and battery of the set device.
 */
public class DataReceiver extends BroadcastReceiver {
    private static final String TAG = "DataReceiver";

    /**
     * While null, onReceive drops every broadcast.
     */
    private QNBleDevice device;
    private QNUser user;
    /**
     * Fixed at construction; every callback goes to it.
     */
    private final QNScaleDataListener listener;

    public DataReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        // The device may be null here; matching simply fails until setDevice supplies one.
        this.device = device;
        this.user = user;
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        // Only the set device's broadcasts.
        if (device == null || !device.getMac().equals(intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS"))) {
            return;
        }
        String action = intent.getAction();
        QNLogUtils.log(TAG, "onReceive:" + action);
        // Actions not listed fall to the default branch and are ignored.
        switch (action) {
            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE":
                // The state defaults to 0, disconnected in the listener's codes, when the extra is
                // missing.
                listener.onScaleStateChange(device, intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 0));
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT":
                listener.onGetUnsteadyWeight(device, intent.getDoubleExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", 0));
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA":
                ScaleMeasuredBean bean = (ScaleMeasuredBean) intent.getSerializableExtra("com.dravanex.scale.constant.EXTRA_MEASURED_DATA");
                // Only the bean's data is converted. The receiver's current user is passed in, not
                // the user the bean carries.
                listener.onGetScaleData(device, new QNScaleData().convertData(device, bean.getData(), user));
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA":
                // Stored records copy only time, weight, the two resistances and heart rate. The
                // computed body values in each bean are not carried over.
                List<ScaleMeasuredBean> beans = (List<ScaleMeasuredBean>) intent.getSerializableExtra("com.dravanex.scale.constant.EXTRA_STORE_DATA");
                List<QNScaleStoreData> list = new ArrayList<>();
                for (ScaleMeasuredBean b : beans) {
                    BleScaleData data = b.getData();
                    QNScaleStoreData storeData = new QNScaleStoreData();
                    // Each record gets the receiver's current user and device, whatever user the
                    // bean held.
                    storeData.setUser(user);
                    storeData.attachDevice(device);
                    storeData.setMeasureTime(data.getMeasureTime());
                    storeData.setWeight(data.getWeight());
                    storeData.setResistance50(data.getResistance50());
                    storeData.setResistance500(data.getResistance500());
                    storeData.setHeartRate(data.getHeartRate());
                    list.add(storeData);
                }
                // The whole batch goes out in one call, in broadcast order. An empty list still
                // calls the listener.
                listener.onGetStoredScale(device, list);
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA":
                // The battery level defaults to 0 when the extra is missing.
                listener.onGetElectric(device, intent.getIntExtra("com.dravanex.scale.constant.EXTRA_BATTERY", 0));
                break;
            default:
                break;
        }
    }
}
