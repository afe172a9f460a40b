/*
 * Shares one system LE scan among any number of scan ids. startScan checks the screen and
 * location, restarts the system scan, records the id, and arms a periodic restart and a per-id
 * timeout. stopScan drops the id and stops the system scan once no id is left. Every advertisement
 * becomes one ScanResult broadcast to each scanning id. All state is static and process-wide, and
 * appContext, set by each start or stop call, is what send and the restart use.
 */
package com.dravanex.qnble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.qnble.utils.QNLogUtils;
import com.qn.device.out.QNConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import internal.sdk.core.config.ConfigHolder;

/**
 * 蓝牙扫描。每个扫描 id 各自开始、结束；只要有一个 id 在扫描，系统的 LE 扫描就开着，
 * 每个广播包按每个 id 发一次 "action_device_appear"。
 * "action_scan_fail" 的 code：1 屏幕关闭（onlyScreenOn），2 定位未开启，3 系统拒绝开启扫描。
 */
public class BleScanService {
    private static final String TAG = "BleScanService";

    /**
     * The scan callback reads this set while start and stop change it, which a copy-on-write set
     * allows; starting an id twice keeps one entry.
     */
    private static final Set<String> scanIds = new CopyOnWriteArraySet<>();
    /**
     * Holds at most one timeout runnable per id, so restarting the same id replaces its countdown.
     */
    private static final Map<String, Runnable> outTimers = new HashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Context appContext;

    private static final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // One ScanResult is built per advertisement and shared by every id's intent; with no
            // id left, nothing is sent.
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), rssi);
            for (String id : scanIds) {
                Intent intent = new Intent("action_device_appear");
                intent.putExtra("extra_scan_result", result);
                send(intent, id);
            }
        }
    };

    // Restarts the LE scan every QNConfig duration ms while any id scans.
    private static final Runnable restart = new Runnable() {
        @Override
        public void run() {
            BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(appContext);
            adapter.stopLeScan(scanCallback);
            adapter.startLeScan(scanCallback);
            // The duration is read on every cycle, so a changed value applies from the next one. A
            // value of 0 or less stops the restarts while the scan itself keeps running.
            int duration = ConfigHolder.getInstance().getConfig().getDuration();
            if (duration > 0) {
                handler.postDelayed(this, duration);
            }
        }
    };

    public static void startScan(Context context, String id) {
        startScan(context, id, false);
    }

    public static void startScan(Context context, String id, boolean notCheckGps) {
        appContext = context.getApplicationContext();
        QNConfig config = ConfigHolder.getInstance().getConfig();
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        // A null config skips the screen check.
        if (config != null && config.isOnlyScreenOn() && !pm.isInteractive()) {
            fail(id, 1, "屏幕关闭，不开启扫描");
            return;
        }
        if (!notCheckGps && !BleUtils.isLocationOpen(appContext)) {
            fail(id, 2, "定位未开启，不开启扫描");
            return;
        }
        // The LE scan is (re)started for every id, so a new id starts from a fresh system scan.
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(appContext);
        adapter.stopLeScan(scanCallback);
        if (!adapter.startLeScan(scanCallback)) {
            fail(id, 3, "系统开启扫描失败");
            return;
        }
        // The id is added only after the system scan has started, so a failed start leaves no
        // entry and no timer.
        scanIds.add(id);
        QNLogUtils.log(TAG, "startScan:" + id);
        send(new Intent("action_start_scan"), id);

        // Removing before posting keeps a single restart chain however many ids start. For
        // example, a duration of 10000 restarts the scan every 10 s.
        handler.removeCallbacks(restart);
        if (config != null && config.getDuration() > 0) {
            handler.postDelayed(restart, config.getDuration());
        }
        cancelTimer(id);
        // The default of 0 means the id scans until stopScan is called.
        long scanOutTime = ScanConfigManager.getInstance().getConfig().getScanOutTime();
        if (scanOutTime > 0) {
            final Context ctx = appContext;
            final String scanId = id;
            Runnable timer = new Runnable() {
                @Override
                public void run() {
                    // A timeout goes through stopScan, so it also sends action_stop_scan.
                    stopScan(ctx, scanId);
                }
            };
            outTimers.put(id, timer);
            handler.postDelayed(timer, scanOutTime);
        }
    }

    public static void stopScan(Context context, String id) {
        appContext = context.getApplicationContext();
        cancelTimer(id);
        scanIds.remove(id);
        // The system scan keeps running while any other id remains.
        if (scanIds.isEmpty()) {
            handler.removeCallbacks(restart);
            BleUtils.getBluetoothAdapter(appContext).stopLeScan(scanCallback);
        }
        QNLogUtils.log(TAG, "stopScan:" + id);
        send(new Intent("action_stop_scan"), id);
    }

    private static void cancelTimer(String id) {
        Runnable timer = outTimers.remove(id);
        if (timer != null) {
            handler.removeCallbacks(timer);
        }
    }

    private static void fail(String id, int code, String msg) {
        QNLogUtils.logAndWrite(TAG, "scan fail " + id + ":" + msg);
        Intent intent = new Intent("action_scan_fail");
        intent.putExtra("extra_scan_fail_code", code);
        send(intent, id);
    }

    private static void send(Intent intent, String id) {
        intent.putExtra("extra_scan_id", id);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }
}
