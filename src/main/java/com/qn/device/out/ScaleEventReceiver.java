/*
 * Turns broadcast intents about one WSP scale into calls on a QNScaleDataListener. onReceive first
 * drops any intent whose device-address extra differs from the set device's address. It then maps
 * each known action to one listener call. The device and user can be swapped at any time through
 * the setters.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravanex.qnble.utils.QNLogUtils;
import com.qn.device.listener.QNScaleDataListener;

/**
 * 秤事件接收器: the WSP scale's results -> registerUserComplete, onScaleEventChange, readSnComplete.
 */
public class ScaleEventReceiver extends BroadcastReceiver {
    private static final String TAG = "ScaleEventReceiver";

    private QNBleDevice device;
    private QNUser user;
    private final QNScaleDataListener listener;

    public ScaleEventReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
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
    public void onReceive(Context context, Intent intent) {
        // Only the set device's broadcasts.
        if (device == null || !device.getMac().equals(intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS"))) {
            return;
        }
        String action = intent.getAction();
        QNLogUtils.log(TAG, "onReceive:" + action);
        switch (action) {
            case "com.dravanex.scale.constant.BROADCAST_GET_USER_REGISTER_DATA":
                // The index the scale assigned is stored into the user first, so the user passed
                // to registerUserComplete already carries it; a missing extra gives 0.
                user.setIndex(intent.getIntExtra("com.dravanex.scale.constant.EXTRA_USER_INDEX", 0));
                listener.registerUserComplete(device, user);
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_USER_DELETE_DATA":
                // Each event is reported as a fixed number from 1 to 5, one per action; these
                // numbers are the listener's only way to tell the events apart.
                listener.onScaleEventChange(device, 1);
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA":
                listener.onScaleEventChange(device, 2);
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_USER_VISIT_DATA":
                listener.onScaleEventChange(device, 3);
                break;
            case "com.dravanex.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE":
                listener.onScaleEventChange(device, 4);
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION":
                listener.onScaleEventChange(device, 5);
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_SN":
                // The serial number is null when the intent has no such extra.
                listener.readSnComplete(device, intent.getStringExtra("com.dravanex.scale.constant.EXTRA_SN"));
                break;
            default:
                // The connection state goes to DataReceiver.
                break;
        }
    }
}
