/*
 * Forwards connection broadcasts for one device to a QNBleConnectionChangeListener. Intents are
 * first filtered by the device-address extra. The ready event is handled before the listener
 * check, so a pending Wi-Fi config is written even when no listener is set. The remaining known
 * actions become listener calls, and unknown ones are ignored.
 */
package internal.sdk.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNWiFiConfig;

/**
 * 连接状态接收器: the set device's link events to the connection listener. It also keeps the
 * Wi-Fi config of connectDeviceSetWiFi until that device is ready.
 */
public class BleConnectionReceiver extends BroadcastReceiver {
    private static final String TAG = "BleConnectionReceiver";

    private QNBleDevice device;
    private QNBleConnectionChangeListener listener;
    /**
     * Set before connecting; it stays pending until a ready event for a Wi-Fi-capable device uses
     * it.
     */
    private QNWiFiConfig wiFiConfig;

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setConnectionChangeListener(QNBleConnectionChangeListener listener) {
        this.listener = listener;
    }

    public QNWiFiConfig getWiFiConfig() {
        return wiFiConfig;
    }

    public void setWiFiConfig(QNWiFiConfig wiFiConfig) {
        this.wiFiConfig = wiFiConfig;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (device == null || !device.getMac().equals(intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS"))) {
            return;
        }
        String action = intent.getAction();
        QNLogUtils.log(TAG, "onReceive:" + action);
        if ("com.dravanex.ble.DEVICE_READY".equals(action)) {
            // The config is used once, by the connection it was given with.
            if (device.isSupportWifi() && wiFiConfig != null) {
                ScaleBleService.writeWiFi(wiFiConfig.getSsid(), wiFiConfig.getPwd(), wiFiConfig.getServeUrl());
                wiFiConfig = null;
            }
            // Ready intents stop here and never reach the listener.
            return;
        }
        if (listener == null) {
            return;
        }
        switch (action) {
            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE":
                // A missing state extra reads as -1 and, like any value outside 0-3, produces no
                // callback.
                int state = intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", -1);
                // 4 and above are scale states, for DataReceiver.
                if (state == 0) {
                    listener.onDisconnected(device);
                } else if (state == 1) {
                    listener.onConnected(device);
                } else if (state == 2) {
                    listener.onConnecting(device);
                } else if (state == 3) {
                    listener.onDisconnecting(device);
                }
                break;
            case "com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED":
                listener.onServiceSearchComplete(device);
                break;
            case "com.dravanex.ble.BROADCAST_ERROR":
                // The error code comes from the intent; a missing extra reports 0.
                listener.onConnectError(device, intent.getIntExtra("com.dravanex.ble.EXTRA_ERROR_CODE", 0));
                break;
            case "com.dravanex.ble.BROADCAST_CONNECT_OUTTIME":
                // 8: the GATT status of a connection timeout
                listener.onConnectError(device, 8);
                break;
            default:
                break;
        }
    }
}
