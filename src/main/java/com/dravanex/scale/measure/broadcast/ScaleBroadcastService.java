/*
 * Reads a body scale's results from its adverts, with no GATT link. onCreate registers a local
 * receiver for scan results. onStartCommand stores the scale and user, resets the per-start state
 * and starts a scan tagged SCAN_ID. The receiver keeps only results from that scan and that mac,
 * and passes their manufacturer data to onAdvert. onAdvert broadcasts real-time weights and one
 * computed result per measure id through MeasurePresenter. onDestroy stops the scan, unregisters
 * the receiver and reports state 0.
 */
package com.dravanex.scale.measure.broadcast;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.measure.MeasurePresenter;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.utils.ConvertUtils;

import java.util.Date;

/**
 * 广播秤服务 (types 120, 121, 124): no link, the scale's adverts are read from its own scan.
 */
public class ScaleBroadcastService extends Service {
    private static final String TAG = "ScaleBroadcastService";
    /**
     * Scan results from other scans arrive with the same action; this tag tells this service's
     * results apart.
     */
    private static final String SCAN_ID = "broadcast-scale-scan";

    private BleScale mScale;
    private BleUser mUser;
    private MeasurePresenter mPresenter;
    /**
     * Set on the first valid advert after each start, so state 1 is reported once per start.
     */
    private boolean mSeen;
    /**
     * -1 lies outside the 0 to 255 id range, so the first final advert is never taken as a repeat.
     */
    private int mLastMeasureId = -1;

    public static void start(Context context, BleScale scale, BleUser user, boolean notCheckGps) {
        Intent intent = new Intent(context, ScaleBroadcastService.class);
        intent.putExtra("extra_scale", scale);
        intent.putExtra("extra_user", user);
        intent.putExtra("extra_not_check_gps", notCheckGps);
        context.startService(intent);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, ScaleBroadcastService.class));
    }

    private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this service's scan and its scale's mac.
            if (mScale == null || !SCAN_ID.equals(intent.getStringExtra("extra_scan_id"))) {
                return;
            }
            ScanResult result = intent.getParcelableExtra("extra_scan_result");
            // The mac is compared as an exact string, so the scale's stored mac must match the
            // scanner's address case.
            if (result == null || !mScale.getMac().equals(result.getDevice().getAddress())) {
                return;
            }
            onAdvert(result.getScanRecord().getManufacturerData());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per service object and unregistered in onDestroy, so restarts through
        // onStartCommand do not register again.
        LocalBroadcastManager.getInstance(this).registerReceiver(mScanReceiver, new IntentFilter("action_device_appear"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        mScale = (BleScale) intent.getSerializableExtra("extra_scale");
        mUser = (BleUser) intent.getSerializableExtra("extra_user");
        // The measurement is computed with the scale's algorithm.
        mUser.setAlgorithm(mScale.getAlgorithm());
        mPresenter = new MeasurePresenter(mScale.getMac(), this);
        // Reset on each start, so a new session reports connected again and takes any measure id.
        mSeen = false;
        mLastMeasureId = -1;
        ScaleBleService.showNotification(this);
        QNLogUtils.logAndWrite(TAG, "start:" + mScale);
        // Without the extra, the flag is false.
        BleScanService.startScan(this, SCAN_ID, intent.getBooleanExtra("extra_not_check_gps", false));
        return START_NOT_STICKY;
    }

    /**
     * [4] measure id, [5] 0 unsteady / 1 final, [6-7] weight x100, [8-9] r50, [10-11] r500
     */
    private void onAdvert(byte[] data) {
        if (data == null || data.length < 12) {
            return;
        }
        if (!mSeen) {
            mSeen = true;
            mPresenter.onMeasureStateChange(1);
        }
        // The pair from bytes2Int is in hundredths, so 6700 becomes 67.0.
        double weight = ConvertUtils.bytes2Int(data[6], data[7]) / 100.0;
        // Only 0 means unsteady; any other value is handled as final.
        if (data[5] == 0) {
            mPresenter.onGetRealTimeWeight(weight);
            return;
        }
        int measureId = data[4] & 0xFF;
        // The scale repeats a final advert, so only the first with a given id yields a result.
        // Example: ids 7, 7, 8 give two results. Only the previous id is kept, so 7, 8, 7 gives
        // three.
        if (measureId == mLastMeasureId) {
            return;
        }
        mLastMeasureId = measureId;
        int r50 = ConvertUtils.bytes2Int(data[8], data[9]);
        int r500 = ConvertUtils.bytes2Int(data[10], data[11]);
        QNLogUtils.logAndWrite(TAG, "measure " + measureId + ": " + weight + ", " + r50 + ", " + r500);

        BleScaleData scaleData = new BleScaleData();
        // The time is when the phone decoded the advert.
        scaleData.setMeasureTime(new Date());
        scaleData.setWeight(weight);
        scaleData.setResistance50(r50);
        scaleData.setResistance500(r500);
        ScaleMeasuredBean bean = new ScaleMeasuredBean();
        bean.setData(scaleData);
        bean.setUser(mUser);
        bean.generate();
        mPresenter.onGetData(bean);
    }

    @Override
    public void onDestroy() {
        BleScanService.stopScan(this, SCAN_ID);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mScanReceiver);
        // mPresenter is null if the service was never started with an intent, so nothing is
        // reported then.
        if (mPresenter != null) {
            mPresenter.onMeasureStateChange(0);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
