package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNScaleStoreData;
import com.qn.device.out.QNUser;

import java.util.List;

/**
 * Scale data of the connected device.
 * <p>
 * onScaleStateChange states: 0 disconnected, 1 connected, 2 connecting, 3 disconnecting, 4 ready,
 * 5 real-time weight, 6 measure completed, 7 Wi-Fi set, 8 Wi-Fi failed.
 * <p>
 * onScaleEventChange events: 1 users deleted, 2 a user deleted on the scale, 3 visitor measured,
 * 4 user info synced, 5 location set.
 */
public interface QNScaleDataListener {
    void onGetUnsteadyWeight(QNBleDevice device, double weight);

    void onGetScaleData(QNBleDevice device, QNScaleData data);

    void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> storedDataList);

    void onGetElectric(QNBleDevice device, int electric);

    void onScaleStateChange(QNBleDevice device, int status);

    void onScaleEventChange(QNBleDevice device, int scaleEvent);

    void registerUserComplete(QNBleDevice device, QNUser user);

    void readSnComplete(QNBleDevice device, String sn);
}
