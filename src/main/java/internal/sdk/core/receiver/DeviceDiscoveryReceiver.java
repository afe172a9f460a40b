/*
 * Turns scan broadcasts tagged with the scan id "qn-sdk-scan" into discovery-listener calls.
 * Start, stop and failure are forwarded as they are, while each appeared device is filtered to
 * supported scales, built into a QNBleDevice and reported unless its mac was already reported in
 * this scan. The set of reported macs is reset at each scan start, so duplicates are suppressed
 * per scan unless the config allows them. stopScan asks the scan service to stop that same id.
 */
package internal.sdk.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.utils.QNLogUtils;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNConfig;

import java.util.HashSet;
import java.util.Set;

import internal.sdk.core.config.ConfigHolder;
import internal.sdk.core.util.ScaleChecker;

/**
 * SDK 扫描（id "qn-sdk-scan"）的广播交给扫描监听：已注册型号的秤构建成 QNBleDevice
 */
public class DeviceDiscoveryReceiver extends BroadcastReceiver {
    private final QNBleDeviceDiscoveryListener listener;
    private final Handler handler;
    private final Context context;
    // Macs reported in the current scan.
    private final Set<String> foundMacs = new HashSet<>();

    public DeviceDiscoveryReceiver(QNBleDeviceDiscoveryListener listener, Handler handler, Context context) {
        this.listener = listener;
        this.handler = handler;
        this.context = context;
    }

    public void stopScan() {
        BleScanService.stopScan(context, "qn-sdk-scan");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other ids belong to the SDK's own services.
        if (!"qn-sdk-scan".equals(intent.getStringExtra("extra_scan_id"))) {
            return;
        }
        // The listener is called through the handler, on the main thread.
        switch (intent.getAction()) {
            case "action_start_scan":
                // Clearing here means a scale found in an earlier scan is reported again in the
                // new one.
                foundMacs.clear();
                handler.post(() -> listener.onStartScan());
                break;
            case "action_stop_scan":
                handler.post(() -> listener.onStopScan());
                break;
            case "action_scan_fail":
                // A failure broadcast without a code reports 0.
                final int code = intent.getIntExtra("extra_scan_fail_code", 0);
                handler.post(() -> listener.onScanFail(code));
                break;
            case "action_device_appear":
                ScanResult result = intent.getParcelableExtra("extra_scan_result");
                if (!ScaleChecker.isSupported(result)) {
                    return;
                }
                final QNBleDevice device = new QNBleDevice().fromScanData(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                QNConfig config = ConfigHolder.getInstance().getConfig();
                // With no config set yet, duplicates are not allowed.
                boolean allowDuplicates = config != null && config.isAllowDuplicates();
                // add runs before the allowDuplicates check, so the mac is recorded even when
                // duplicates are allowed; with duplicates off, a second advert from the same mac
                // in one scan returns here without a callback.
                if (!foundMacs.add(device.getMac()) && !allowDuplicates) {
                    return;
                }
                QNLogUtils.log("DeviceDiscoveryReceiver", "发现设备:" + device.getMac() + " 型号:" + device.getModeId());
                handler.post(() -> listener.onDeviceDiscover(device));
                break;
            default:
                break;
        }
    }
}
