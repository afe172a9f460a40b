/*
 * A process-wide singleton, built on the application context, that scans for a food scale and
 * hands the first match to ScaleFoodietManager. startFoodScan registers the receiver and starts a
 * scan tagged SCAN_ID. The receiver accepts type 123, or type 100 when double function is on. It
 * stops the scan, builds a BleScale from the scan result and starts the connection. stopFoodScan
 * ends both the scan and the connection.
 */
package com.dravanex.scale.measure.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.measure.ble.ScaleFoodietManager;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.utils.ScaleBleUtils;

/**
 * 营养秤扫描：连接扫到的第一台营养秤（双功能时体脂秤也连）
 */
public class ScaleFoodBroadcastServiceManager {
    private static final String TAG = "ScaleFoodBroadcastServiceManager";
    private static final String SCAN_ID = "ScaleFoodBroadcastServiceManager";
    private static ScaleFoodBroadcastServiceManager instance;
    private final Context mContext;
    /**
     * Read on each scan result; every startFoodScan call replaces it.
     */
    private boolean useDoubleFunction;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!SCAN_ID.equals(intent.getStringExtra("extra_scan_id"))) {
                return;
            }
            ScanResult scanResult = intent.getParcelableExtra("extra_scan_result");
            int type = ScaleBleUtils.checkScaleType(scanResult);
            if (type != 123 && !(useDoubleFunction && type == 100)) {
                return;
            }
            // Only the first scale found is connected.
            stopScan();
            BleScale scale = new BleScale();
            scale.setMac(scanResult.getDevice().getAddress());
            scale.setModelId(ScaleBleUtils.getModelId(scanResult));
            scale.setScaleCategory(type);
            QNLogUtils.logAndWrite(TAG, "连接营养秤:" + scale);
            ScaleFoodietManager.getInstance(mContext).startConnect(scale, scanResult);
        }
    };

    public static ScaleFoodBroadcastServiceManager getInstance(Context context) {
        if (null == instance) {
            // The application context outlives any caller, so the singleton can keep it.
            instance = new ScaleFoodBroadcastServiceManager(context.getApplicationContext());
        }
        return instance;
    }

    private ScaleFoodBroadcastServiceManager(Context context) {
        mContext = context;
    }

    public void startFoodScan(boolean useDoubleFunction) {
        this.useDoubleFunction = useDoubleFunction;
        LocalBroadcastManager.getInstance(mContext).registerReceiver(scanReceiver, new IntentFilter("action_device_appear"));
        BleScanService.startScan(mContext, SCAN_ID);
    }

    public void stopFoodScan() {
        stopScan();
        // The connection is stopped even when the scan already ended after a match.
        ScaleFoodietManager.getInstance(mContext).stopConnect();
    }

    private void stopScan() {
        // LocalBroadcastManager ignores a receiver that is not registered, so this does not throw
        // after a match has unregistered it.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(scanReceiver);
        BleScanService.stopScan(mContext, SCAN_ID);
    }
}
