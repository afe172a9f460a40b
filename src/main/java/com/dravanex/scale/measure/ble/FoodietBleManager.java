/*
 * A BleManager subclass for the food scale. It makes the base class's writeData public as
 * writeScaleData, and once the base class reports the device ready, it reports state 4 through the
 * inherited mProfileManager. The nested FoodBleCallBack lists the events a food-scale listener
 * takes.
 */
package com.dravanex.scale.measure.ble;

import android.content.Context;

import com.dravanex.qnble.blemanage.profile.BleManager;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.List;

/**
 * 营养秤蓝牙连接
 */
public class FoodietBleManager extends BleManager {

    public FoodietBleManager(Context context) {
        super(context);
    }

    public void writeScaleData(byte[] data) {
        writeData(data);
    }

    @Override
    protected void onDeviceReady() {
        // The base class's ready handling runs before state 4 is reported.
        super.onDeviceReady();
        // 通知已打开，秤端就绪
        mProfileManager.onMeasureStateChange(4);
    }

    public interface FoodBleCallBack {
        void onMeasureStateChange(int newState);

        /**
         * Carries two weights, the total and a left value.
         */
        void onGetRealTimeWeight(double allWeight, double leftWeight);

        void onGetData(ScaleMeasuredBean scaleMeasuredBean);

        void onGetStoreData(List<ScaleMeasuredBean> list);

        void onScanScale(ScanResult scanResult);
    }
}
