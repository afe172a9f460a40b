/*
 * Translates Android's adapter state-change broadcast into a QNBLEState call on the listener
 * stored by setStateListener; until a listener is set, every broadcast is ignored.
 */
package internal.sdk.core.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravanex.qnble.utils.QNLogUtils;
import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNBleStateListener;

/**
 * System adapter on/off changes to the app's QNBleStateListener.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {
    private QNBleStateListener stateListener;

    public void setStateListener(QNBleStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()) || stateListener == null) {
            return;
        }
        // Only STATE_ON and STATE_OFF map to a definite state; the turning-on and turning-off
        // transitions and a missing extra (the ERROR default) all reach the listener as Unknown.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        QNLogUtils.log("BluetoothStateReceiver", "蓝牙状态:" + state);
        if (state == BluetoothAdapter.STATE_ON) {
            stateListener.onBleSystemState(QNBLEState.PoweredOn);
        } else if (state == BluetoothAdapter.STATE_OFF) {
            stateListener.onBleSystemState(QNBLEState.PoweredOff);
        } else {
            stateListener.onBleSystemState(QNBLEState.Unknown);
        }
    }
}
