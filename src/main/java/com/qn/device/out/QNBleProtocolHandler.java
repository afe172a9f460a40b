package com.qn.device.out;

import android.content.Context;

import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.decoder.ble.QNScaleDecoderImpl;
import com.dravanex.scale.measure.MeasurePresenter;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.qn.device.listener.QNBleProtocolDelegate;

/**
 * 自定义协议处理器: for an app that runs its own BLE link. Frames to the scale go through the
 * delegate; the scale's notifications are decoded as ScaleBleService does, so data reaches
 * DataReceiver.
 */
public class QNBleProtocolHandler {

    private final QNBleProtocolDelegate delegate;
    private final QNScaleDecoderImpl decoder;

    public QNBleProtocolHandler(BleScale scale, BleUser user, QNBleDevice device, QNBleProtocolDelegate delegate, Context context) {
        this.delegate = delegate;
        this.decoder = new QNScaleDecoderImpl(scale, user, new MeasurePresenter(device.getMac(), context));
    }

    /**
     * Call once notifications are on: the scale gets its unit.
     */
    public void prepare() {
        delegate.writeCharacteristicValue(QNScaleDecoderImpl.unitFrame(ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit()));
    }

    public void onGetBleData(byte[] data) {
        decoder.decodeData(data);
    }
}
