/*
 * Wraps each scale event in an Intent with a fixed action and extra, then posts it through
 * LocalBroadcastManager, so only receivers in this process get it. Every public method goes
 * through send, which stamps the current device address as it is when the intent is sent.
 * setDeviceAddress changes the mac on later broadcasts only.
 */
package com.dravanex.scale.measure;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends what a scale measured as local broadcasts, each with the scale's mac.
 */
public class MeasurePresenter {

    /**
     * Not final: setDeviceAddress can replace it, and send reads it on each call.
     */
    private String mDeviceAddress;
    private final Context mContext;

    public MeasurePresenter(String address, Context context) {
        mDeviceAddress = address;
        mContext = context;
    }

    public void setDeviceAddress(String address) {
        mDeviceAddress = address;
    }

    /**
     * 0 disconnected, 1 connected, 2 connecting, 3 disconnecting, 4 ready, 5 real-time weight,
     * 6 measure completed, 7 Wi-Fi set, 8 Wi-Fi failed.
     */
    public void onMeasureStateChange(int state) {
        send(new Intent("com.dravanex.ble.BROADCAST_CONNECTION_STATE").putExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", state));
    }

    public void onGetRealTimeWeight(double weight) {
        send(new Intent("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT").putExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", weight));
    }

    public void onGetData(ScaleMeasuredBean bean) {
        send(new Intent("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA").putExtra("com.dravanex.scale.constant.EXTRA_MEASURED_DATA", bean));
    }

    public void onGetStoreData(List<ScaleMeasuredBean> list) {
        // The list is copied into an ArrayList, which is Serializable, so the Serializable
        // putExtra overload applies. A null list throws NullPointerException from the ArrayList
        // constructor.
        send(new Intent("com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA").putExtra("com.dravanex.scale.constant.EXTRA_STORE_DATA", new ArrayList<>(list)));
    }

    public void onGetBattery(int percent) {
        send(new Intent("com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA").putExtra("com.dravanex.scale.constant.EXTRA_BATTERY", percent));
    }

    /**
     * The address is added here, after the event's own extra, so no caller has to set it. The
     * LocalBroadcastManager instance is looked up from the stored context on each send.
     */
    private void send(Intent intent) {
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", mDeviceAddress);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
